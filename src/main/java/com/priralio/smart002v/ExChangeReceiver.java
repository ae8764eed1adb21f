/*
 * Handles incoming SMS broadcasts. It joins the bodies of all message parts, and if the joined
 * text contains "[002]" it writes a six-character code into Registration.inputCode. It also shows
 * a toast listing the sender and body of every part. Any exception, such as a missing "pdus" extra
 * or a body too short for the code, is caught and ignored, so nothing is shown.
 */
package com.priralio.smart002v;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

public class ExChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        String messageStr = "";
        String messageBody = "";
        String authMsg = "";
        try {
            if (bundle != null) {
                // "pdus" holds the raw bytes of each part. A multi-part SMS arrives as several
                // parts, which are appended in order.
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                SmsMessage[] sms = new SmsMessage[pdusObj.length];

                for (int i = 0; i < sms.length; i++) {
                    sms[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    messageStr += context
                            .getString(R.string.ARRIVED_AUTH_NUMBER)
                            + " : " + sms[i].getOriginatingAddress();
                    messageStr += " :";
                    messageStr += sms[i].getMessageBody().toString();
                    messageStr += "\n";

                    messageBody += sms[i].getMessageBody().toString();
                }

                if (messageBody.contains("[002]")) {

                    // The code is taken from characters 17 to 22 of the joined body once newlines
                    // are removed. A shorter body throws, and the catch below drops the message.
                    authMsg = messageBody.replace("\n", "").substring(17, 23);

                    // Writes straight into the static Registration.inputCode view. onReceive runs
                    // on the main thread, so it may update the view.
                    Registration.inputCode.setText(authMsg);

                    Toast.makeText(context, messageStr, Toast.LENGTH_LONG)
                            .show();
                }

            }

        } catch (Exception e) {

        }
    }

}
