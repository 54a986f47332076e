package dk.melvivan.getit.push;

import com.google.firebase.iid.FirebaseInstanceId;

import dk.melvivan.getit.AppTest;
import dk.melvivan.getit.model.Member;
import dk.melvivan.getit.model.Model;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * Job 14: a new push token is sent with SetMember only when push is allowed and the token changed.
 */
public class PushTest extends AppTest {

	private final String token = FirebaseInstanceId.getInstance().getToken();

	@Test
	public void newTokenIsSentAndTakenOnceAccepted() throws Exception {
		Member member = signIn();
		Robolectric.setupService(MyFirebaseInstanceIdService.class).onTokenRefresh();
		assertEquals("test-push-token-1001", Model.member.notificationId);

		waitFor(() -> token.equals(Model.member.notificationId));
		JSONObject sent = server.received("/API/SetMember").get(0);
		assertEquals("1001", sent.getString("MemberId"));
		assertEquals(token, sent.getJSONObject("Member").getString("NotificationID"));
		assertEquals(member.name, Model.member.name);
	}

	@Test
	public void nothingIsSentWithoutMemberOrPushOrNewToken() throws Exception {
		MyFirebaseInstanceIdService service = Robolectric.setupService(MyFirebaseInstanceIdService.class);
		service.onTokenRefresh();
		Member member = signIn();
		member.allowPush = false;
		service.onTokenRefresh();
		member.allowPush = true;
		member.notificationId = token;
		service.onTokenRefresh();

		// A last refresh that must send, told apart by its name, shows that the ones before sent nothing.
		member.notificationId = null;
		member.name = "Sidste";
		service.onTokenRefresh();
		waitFor(() -> "Sidste".equals(Model.member.name) && Model.member != member);
		List<JSONObject> sent = server.received("/API/SetMember");
		assertEquals(1, sent.size());
		assertEquals("Sidste", sent.get(0).getJSONObject("Member").getString("Name"));
	}
}
