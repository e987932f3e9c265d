/*
 * Sends a text message through the server's send endpoint. When the send does not succeed, it puts
 * MakeOrderFragment.randomNum into the given EditText and shows the sms-unavailable dialog; on
 * success nothing visible happens.
 */
package pelvedor.taxi.async;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.EditText;

import pelvedor.taxi.dialogs.MyDialog;

import pandora.taxi.activities.R;
import pandora.taxi.fragments.MakeOrderFragment;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.JsonParser;

public class SendSmsTask extends AsyncTask<Void, Void, String>{

	String text, number;
	Context context;
	EditText et_sms;
	
	public SendSmsTask(String text, String number, EditText et_sms, Context context) {
		this.number = number;
		this.text = text;
		this.context = context;
		this.et_sms = et_sms;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String text_str = "text="+Uri.encode(text);
		String number_str = "&number="+Uri.encode(number);
		String confirm = "&confirm=" + General.getMD5(text+number);
		String result = JsonParser.getFile("http://taxi-service.example/send.php?"+text_str+number_str+confirm);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// a successful send answers with a code starting with "0000"
		if(result==null || result.length()<5 || !result.trim().startsWith("0000")){
			et_sms.setText(MakeOrderFragment.randomNum+"");
			MyDialog.getSMSUnavailable(context, context.getString(R.string.sms_unavailable));
		}
	}

}
