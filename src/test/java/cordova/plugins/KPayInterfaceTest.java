/*
 * Runs KPayInterface's payment actions through the app's PluginManager and reads each answer's
 * JSON with call. call also checks that exactly one answer came back and that its status letter
 * matches the expected outcome. register and addCard build the usual starting point: a registered
 * device with an open session and one card that has passed 3-D Secure. Failures are checked by
 * their returnCode, and registration files are looked for in the app's data directory.
 */
package cordova.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.seltarix.myCoop.WebLayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

/** The payment jobs through MyCoop's PluginManager, against the jktep stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KPayInterfaceTest {

	/**
	 * The tests derive their failing cards from this one by replacing its number, CVV, expiry or
	 * description.
	 */
	private static final String CARD =
			"{\"cardDesc\":\"Carta\",\"cardNo\":\"4111111111111111\",\"cvv2\":\"123\",\"expDate\":\"12/35\"}";

	private WebLayer web;
	private String dataDir;

	@Before
	public void startApp() throws Exception {
		web = new WebLayer();
		dataDir = web.activity.getApplicationInfo().dataDir;
		// The session flag and the backend live as long as the process: start each test closed.
		call("closeSession", "{}");
	}

	/** The answer's JSON; ok tells whether it came back as success. */
	private JSONObject call(String action, String json, boolean ok) throws Exception {
		List<String> messages = web.call("KPayInterface", action, "[" + json + "]");
		assertEquals(messages.toString(), 1, messages.size());
		String message = messages.get(0);
		assertEquals(message, ok ? 'S' : 'F', message.charAt(0));
		// Skips the status and the callback id. In "S01 KPayInterface3 {...}" the first space is
		// at index 3, so searching from index 4 finds the space after the callback id, and the
		// rest is the JSON.
		return new JSONObject(message.substring(message.indexOf(' ', 4) + 1));
	}

	private JSONObject call(String action, String json) throws Exception {
		return call(action, json, true);
	}

	/**
	 * Opens a session with the PIN and registers the device with it. It then closes and reopens
	 * the session, so the caller starts with a session open under a registered PIN.
	 */
	private void register(String pin) throws Exception {
		call("openSession", "{\"cipherPwd\":\"" + pin + "\"}");
		call("startDeviceRegistration", "{\"login\":\"mario\",\"password\":\"pw\",\"phoneNo\":\"+393331234567\"}");
		call("endDeviceRegistration", "{\"cipherPwd\":\"" + pin + "\"}");
		call("closeSession", "{}");
		call("openSession", "{\"cipherPwd\":\"" + pin + "\"}");
	}

	/**
	 * The card must be accepted with returnCode 1000 and pass handle3DS before endRegistration.
	 * Its id is read from the card list, whose keys run "0", "1" and so on, by taking the highest
	 * index; with one card that is key "0".
	 */
	private int addCard() throws Exception {
		assertEquals(1000, call("startCardRegistration", CARD).getInt("returnCode"));
		call("handle3DS", "{}");
		call("endRegistration", "{}");
		JSONObject cards = call("getPaymentMethodList", "{\"filter\":1}").getJSONObject("card");
		return cards.getJSONObject(String.valueOf(cards.length() - 1)).getInt("paymentId");
	}

	@Test
	public void initReportsStatusAndRegisteredMethods() throws Exception {
		JSONObject fresh = call("init", "{}");
		assertEquals(0, fresh.getInt("channelStatus"));
		assertEquals(0, fresh.getInt("nCards"));

		register("1234");
		addCard();
		call("startWalletRegistration", "{\"desc\":\"Paypal\",\"ID\":\"w1\",\"type\":\"202\",\"account\":\"\"}");
		call("endRegistration", "{}");
		JSONObject init = call("init", "{}");
		assertEquals(1, init.getInt("channelStatus"));
		assertEquals(1, init.getInt("sessionStatus"));
		assertEquals(101, init.getJSONObject("card").getJSONObject("0").getInt("type"));
		assertEquals(202, init.getJSONObject("wallet").getJSONObject("0").getInt("type"));
	}

	@Test
	public void deviceRegistrationSendsTheTokenAndWritesTheFiles() throws Exception {
		// Without an open session, the registration is refused.
		call("startDeviceRegistration", "{\"login\":\"mario\",\"password\":\"pw\",\"phoneNo\":\"+393331234567\"}", false);
		call("openSession", "{\"cipherPwd\":\"1234\"}");
		call("startDeviceRegistration", "{\"login\":\"mario\",\"password\":\"pw\",\"phoneNo\":\"+393331234567\"}");
		SmsManager sms = SmsManager.getDefault();
		// The token goes by SMS to a fixed number, not to the phoneNo in the request, and is 64
		// lower-case hex digits.
		assertEquals("+390000000000", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(sms).getLastSentTextMessageParams().getText().trim().matches("[0-9a-f]{64}"));

		call("endDeviceRegistration", "{\"cipherPwd\":\"1234\"}");
		for (String suffix : new String[] {"pri.pem", "pub.pem", ".aes", ".tid"}) {
			assertTrue(suffix, new File(dataDir, "regdata" + suffix).exists());
		}
		// The registration was used up.
		assertEquals(2002, call("endDeviceRegistration", "{\"cipherPwd\":\"1234\"}", false).getInt("returnCode"));

		call("deleteDeviceRegistration", "{}");
		assertFalse(new File(dataDir, "regdata.tid").exists());
		assertEquals(2014, call("deleteDeviceRegistration", "{}", false).getInt("returnCode"));
	}

	@Test
	public void sessionNeedsTheRegisteredPin() throws Exception {
		register("1234");
		call("closeSession", "{}");
		// A PIN other than the registered one is refused, and with no session open the list is
		// refused too.
		JSONObject refused = call("openSession", "{\"cipherPwd\":\"9999\"}", false);
		assertEquals(2003, refused.getInt("returnCode"));
		assertEquals(2012, call("getPaymentMethodList", "{\"filter\":0}", false).getInt("returnCode"));
		call("openSession", "{\"cipherPwd\":\"1234\"}");
		assertEquals(1, call("init", "{}").getInt("sessionStatus"));
		call("closeSession", "{}");
		assertEquals(0, call("init", "{}").getInt("sessionStatus"));
	}

	@Test
	public void cardRegistrationGoesThrough3DSecure() throws Exception {
		register("1234");
		// The description holds escaped quotes and an accented letter, which must come back
		// unchanged.
		JSONObject started = call("startCardRegistration", CARD.replace("\"Carta\"", "\"Carta \\\"Più\\\"\""));
		assertEquals(1000, started.getInt("returnCode"));
		// html3ds is a file URI to a page written for the check, and the page shows the card's
		// last four digits.
		String page = new String(Files.readAllBytes(new File(new URI(started.getString("html3ds"))).toPath()));
		assertTrue(page, page.contains("1111"));
		// Calling endRegistration before handle3DS is refused with 2006.
		assertEquals(2006, call("endRegistration", "{}", false).getInt("returnCode"));
		call("handle3DS", "{}");
		call("endRegistration", "{}");

		JSONObject card = call("getPaymentMethodList", "{\"filter\":0}").getJSONObject("card").getJSONObject("0");
		assertEquals("1111", card.getString("pan_last"));
		// The expiry 12/35 is stored as 1235: month, then year, without the slash.
		assertEquals("1235", card.getString("exp_date"));
		assertEquals("Carta \"Più\"", card.getString("description"));
	}

	@Test
	public void cardRegistrationChecksTheCard() throws Exception {
		register("1234");
		// Each of these is refused with 2005: a number with its last digit changed, month 13, an
		// expiry of 01/20, and a two-digit CVV.
		String[] bad = {CARD.replace("4111111111111111", "4111111111111112"), CARD.replace("12/35", "13/35"),
				CARD.replace("12/35", "01/20"), CARD.replace("\"123\"", "\"12\"")};
		for (String card : bad) {
			assertEquals(card, 2005, call("startCardRegistration", card, false).getInt("returnCode"));
		}
	}

	@Test
	public void walletsAreListedThroughTheFilter() throws Exception {
		register("1234");
		addCard();
		// In the JSON the desc holds one backslash, which must come back as exactly one.
		call("startWalletRegistration", "{\"desc\":\"Socio \\\\ Più\",\"ID\":\"w7\",\"type\":\"203\",\"account\":\"IT60X\"}");
		call("endRegistration", "{}");
		// This second wallet, of type 203 with an empty account, is refused with 2001.
		assertEquals(2001, call("startWalletRegistration",
				"{\"desc\":\"Socio\",\"ID\":\"w8\",\"type\":\"203\",\"account\":\"\"}", false).getInt("returnCode"));

		JSONObject wallets = call("getPaymentMethodList", "{\"filter\":2}");
		// Filter 2 lists wallets only, so nCards is 0; filter 1 below lists cards only.
		assertEquals(0, wallets.getInt("nCards"));
		JSONObject wallet = wallets.getJSONObject("wallet").getJSONObject("0");
		assertEquals("w7", wallet.getString("walletId"));
		assertEquals("Socio \\ Più", wallet.getString("description"));
		assertEquals("IT60X", wallet.getString("accountNo"));
		assertEquals(203, wallet.getInt("type"));
		assertEquals(0, call("getPaymentMethodList", "{\"filter\":1}").getInt("nWallets"));
	}

	@Test
	public void paymentTakesTheTillsTotal() throws Exception {
		register("1234");
		String id = String.valueOf(addCard());
		String till = "{\"merchant\":\"MYCOOP\",\"factory\":\"001\",\"till\":\"01\",\"payment_id\":\"" + id + "\"}";
		// The amount depends on the till: 01 gives 1250, 02 gives 4999, and 09 is refused with
		// 2008.
		assertEquals(1250, call("getPaymentAmount", till).getInt("amount"));
		call("confirmPayment", "{}");
		// A second confirm is refused with 2002, and so is a second abort below.
		assertEquals(2002, call("confirmPayment", "{}", false).getInt("returnCode"));

		assertEquals(4999, call("getPaymentAmount", till.replace("\"01\"", "\"02\"")).getInt("amount"));
		call("abortPayment", "{}");
		assertEquals(2002, call("abortPayment", "{}", false).getInt("returnCode"));
		assertEquals(2008, call("getPaymentAmount", till.replace("\"01\"", "\"09\""), false).getInt("returnCode"));
	}

	@Test
	public void methodsAreEnabledDisabledAndRemoved() throws Exception {
		register("1234");
		String id = "{\"payment_id\":\"" + addCard() + "\"}";
		call("disable", id);
		assertEquals("0", call("getPaymentMethodList", "{\"filter\":1}").getJSONObject("card").getJSONObject("0")
				.getString("status"));
		String till = id.replace("}", ",\"merchant\":\"MYCOOP\",\"factory\":\"001\",\"till\":\"01\"}");
		// A disabled card cannot pay: the amount request is refused with 2011.
		assertEquals(2011, call("getPaymentAmount", till, false).getInt("returnCode"));
		call("enable", id);
		assertEquals(1250, call("getPaymentAmount", till).getInt("amount"));
		// Aborts the payment started by the amount request before removing the card.
		call("abortPayment", "{}");
		assertTrue(call("remove", id).getString("message").contains("rimosso"));
		assertEquals(0, call("getPaymentMethodList", "{\"filter\":0}").getInt("nCards"));
		assertEquals(2007, call("remove", id, false).getInt("returnCode"));
	}

	@Test
	public void anEmptyFieldIsRefused() throws Exception {
		// No session is open in this test, and the empty description is answered with returnCode
		// 1.
		JSONObject refused = call("startCardRegistration", CARD.replace("\"Carta\"", "\"\""), false);
		assertEquals(1, refused.getInt("returnCode"));
	}
}
