package pandora.taxi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import pandora.taxi.fragments.MakeOrderFragment;

/**
 * Registered by the order screen while it is shown: the digits of an incoming SMS are the
 * confirmation code, and they go into the screen's code field.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(message.getMessageBody());
		}
		String code = body.toString().replaceAll("\\D", "");
		if (code.length() > 0) {
			MakeOrderFragment.insertSmsCode(code);
		}
	}
}
