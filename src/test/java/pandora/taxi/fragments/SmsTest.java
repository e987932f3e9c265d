package pandora.taxi.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pandora.taxi.TaxiTestBase;
import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;

public class SmsTest extends TaxiTestBase {

	@Test
	public void smsCodeArrivesInTheCodeField() throws Exception {
		MainActivity activity = start();
		((EditText) activity.findViewById(R.id.et_phone)).setText("599123456");
		activity.findViewById(R.id.b_send_sms).performClick();
		assertEquals(activity.getString(R.string.sms_sent), toast());

		String code = waitForSms("599123456");
		activity.sendBroadcast(smsReceived("Taxi code: " + code));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(code, text(activity, R.id.et_sms));
	}

	@Test
	public void shortNumberIsRefusedAndFailedSendFillsTheCode() throws Exception {
		MainActivity activity = start();
		EditText phone = (EditText) activity.findViewById(R.id.et_phone);
		phone.setText("59912345");
		activity.findViewById(R.id.b_send_sms).performClick();
		assertEquals(activity.getString(R.string.mobile_warning), toast());

		// a land line: the SMS service refuses it
		phone.setText("322123456");
		activity.findViewById(R.id.b_send_sms).performClick();
		waitFor("the refusal", () -> text(activity, R.id.et_sms).equals("" + MakeOrderFragment.randomNum));
		assertEquals(activity.getString(R.string.sms_unavailable), latestAlert());
	}

	@Test
	public void savedNumberShowsItsOwnRowUntilEdited() {
		RuntimeEnvironment.getApplication().getSharedPreferences("pandora_taxi", Context.MODE_PRIVATE).edit()
				.putString("mobile_phone", "599123456").commit();
		MainActivity activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_saved_number).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_sms_number).getVisibility());
		assertEquals("599123456", text(activity, R.id.et_saved_phone));

		activity.findViewById(R.id.b_edit_number).performClick();

		assertEquals(View.GONE, activity.findViewById(R.id.rl_saved_number).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_sms_number).getVisibility());
		assertEquals("599123456", text(activity, R.id.et_phone));
	}

	/** The newest text the SMS service sent to the number. */
	static String waitForSms(String number) throws Exception {
		String[] text = new String[1];
		waitFor("the SMS", () -> {
			try {
				JSONArray sent = new JSONArray(driver("sms.php"));
				for (int i = 0; i < sent.length(); i++) {
					JSONObject sms = sent.getJSONObject(i);
					if (sms.getString("number").equals(number)) {
						text[0] = sms.getString("text");
					}
				}
				return text[0] != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		return text[0];
	}

	/** The broadcast the phone sends when the SMS comes in. */
	static Intent smsReceived(String body) {
		byte[] message = SmsMessage.getSubmitPdu(null, "995599000000", body, false).encodedMessage;
		byte[] pdu = new byte[message.length + 1];
		System.arraycopy(message, 0, pdu, 1, message.length);
		return new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu })
				.putExtra("format", "3gpp");
	}
}
