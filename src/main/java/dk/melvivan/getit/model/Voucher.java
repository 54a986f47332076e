/*
 * Holds one voucher's data, covering both plain vouchers and presale tickets. onVisit hands each
 * field to a Model.Visitor under a fixed key and stores whatever the visitor returns, so one
 * method serves every visitor that reads or fills the fields. voucherType and status hold the int
 * constants declared at the top. isValidPresale decides by type alone. toString prints a subset of
 * the fields for logging.
 */
package dk.melvivan.getit.model;

import android.support.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONException;

public class Voucher implements Model.Visitable {

    // voucher type
    public static final int TYPE_WITH_ACTIVATION = 1;
    /**
     * Values stored in voucherType. Only TYPE_TICKET is tested in this class, by isValidPresale.
     */
    public static final int TYPE_TICKET = 2;             // presale
    public static final int TYPE_WITHOUT_ACTIVATION = 3;
    public static final int TYPE_INFO = 4;

    // status
    public static final int WON = 2;
    public static final int PROCESSING = 4;
    public static final int USED = 5;
    public static final int PERSISTENT = 6;
    public static final int EXPIRED = 7;


    /**
     * The presale adapter reports this as each row's item id.
     */
    public long id;

    public int voucherType;

    public String productName;
    public String productVolume;
    public String productImg;
    public String productBg;

    public String price;

    public @Nullable String priceComment;

    public @Nullable String countDownText;
    public @Nullable String countDownText2;

    public LocalDate issued;
    public LocalDate validTo;

    public boolean showExpireInfo;

    public int status;

    public String storeName;
    public boolean showStore;

    public String storeText;
    public String voucherText;
    public String expiryText;

    public String confirmationHeader;
    public String confirmationBody;

    public @Nullable String barcode;

    public boolean hasCountDown;

    public @Nullable String finalHeader;
    public @Nullable String finalBody;

    // Presale
    public String productAddInfo;
    public String productIcon;
    public String onSaleFromText;
    public String onSaleInText;
    public String onSaleNowText;
    public String onSaleExpiresText;
    public DateTime presaleStartDate;
    public DateTime presaleEndDate;
    public String saleTerminatedText;
    public String ticketDetailUrl;


    public String voucherText2;

    /**
     * Looks only at the type, not at presaleStartDate or presaleEndDate. The presale list checks
     * the dates separately before it allows navigation.
     */
    public boolean isValidPresale() {
        return voucherType == TYPE_TICKET;
    }

    @Override
    public void onVisit(Model.Visitor visitor) throws JSONException {
        // The two-argument calls pass no default. The three-argument calls pass one: null for
        // texts and false for hasCountDown. The key strings must match the data exactly, including
        // "TicketDetailURL", whose casing differs from the field name.
        id = visitor.visit("Id", id);
        voucherType = visitor.visit("VoucherType", voucherType);
        productName = visitor.visit("ProductName", productName);
        productVolume = visitor.visit("ProductVolume", productVolume);
        productImg = visitor.visit("ProductImg", productImg);
        productBg = visitor.visit("ProductBg", productBg);
        price = visitor.visit("Price", price);
        priceComment = visitor.visit("PriceComment", priceComment, null);
        issued = visitor.visit("Issued", issued);
        validTo = visitor.visit("ValidTo", validTo);
        showExpireInfo = visitor.visit("ShowExpireInfo", showExpireInfo);
        status = visitor.visit("Status", status);
        storeName = visitor.visit("StoreName", storeName);
        showStore = visitor.visit("ShowStore", showStore);
        storeText = visitor.visit("StoreText", storeText, null);
        voucherText = visitor.visit("VoucherText", voucherText, null);
        voucherText2 = visitor.visit("VoucherText2", voucherText2, null);
        expiryText = visitor.visit("ExpiryText", expiryText, null);
        confirmationHeader = visitor.visit("ConfirmationHeader", confirmationHeader, null);
        confirmationBody = visitor.visit("ConfirmationBody", confirmationBody, null);
        barcode = visitor.visit("Barcode", barcode, null);
        hasCountDown = visitor.visit("HasCountDown", hasCountDown, false);
        countDownText = visitor.visit("CountDownText", countDownText, null);
        countDownText2 = visitor.visit("CountDownText2", countDownText2, null);
        finalHeader = visitor.visit("FinalHeader", finalHeader, null);
        finalBody = visitor.visit("FinalBody", finalBody, null);
        productAddInfo = visitor.visit("ProductAddInfo", productAddInfo, null);
        productIcon = visitor.visit("ProductIcon", productIcon, null);
        onSaleFromText = visitor.visit("OnSaleFromText", onSaleFromText, null);
        onSaleInText = visitor.visit("OnSaleInText", onSaleInText, null);
        onSaleNowText = visitor.visit("OnSaleNowText", onSaleNowText, null);
        onSaleExpiresText = visitor.visit("OnSaleExpiresText", onSaleExpiresText, null);
        // The presale dates and the last two texts are visited without a default, unlike the
        // presale texts above them.
        presaleStartDate = visitor.visit("PresaleStartDate", presaleStartDate);
        presaleEndDate = visitor.visit("PresaleEndDate", presaleEndDate);
        saleTerminatedText = visitor.visit("SaleTerminatedText", saleTerminatedText);
        ticketDetailUrl = visitor.visit("TicketDetailURL", ticketDetailUrl);
    }

    @Override
    public String toString() {
        // hashCode comes first so that separate instances with equal data can be told apart in
        // logs. Only the fields listed below are printed, one per line.
        String br = System.getProperty("line.separator");
        return hashCode() + br +
                "id: " + id + br +
                "voucherType: " + voucherType + br +
                "productName: " + productName + br +
                "productVolume: " + productVolume + br +
                "productImg: " + productImg + br +
                "productBg: " + productBg + br +
                "price: " + price + br +
                "priceComment: " + priceComment + br +
                "issued: " + issued + br +
                "validTo: " + validTo + br +
                "showExpireInfo: " + showExpireInfo + br +
                "voucherText: " + voucherText + br +
                "voucherText2: " + voucherText2 + br +
                "hasCountDown: " + hasCountDown + br +
                "finalBody: " + finalBody + br
                        ;
    }

}
