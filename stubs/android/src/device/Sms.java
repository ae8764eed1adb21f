/*
 * Part of the device stand-in: the phone's radio for incoming SMS. It takes the messages the
 * network holds for this phone's number (the backend stand-in's outbox), encodes each as a GSM
 * SMS-DELIVER PDU (3GPP TS 23.040, text in UCS2) and hands it to the apps as
 * android.provider.Telephony.SMS_RECEIVED with extras "pdus" and "format", as the system does.
 */
package device;

import android.content.Context;
import android.content.Intent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class Sms {
	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/** The network's SMS centre. */
	static final String SMSC = "+821055500000";
	static final String OUTBOX = "https://reg.service.example:31043/sms/outbox?to=";

	/** Delivers to the app every message waiting for the number; returns their texts. */
	public static List<String> receive(Context context, String number) {
		List<String> texts = new ArrayList<>();
		try (InputStream in = new URL(OUTBOX + URLEncoder.encode(number, "UTF-8")).openStream()) {
			Document outbox = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList messages = outbox.getElementsByTagName("sms");
			for (int i = 0; i < messages.getLength(); i++) {
				Element sms = (Element) messages.item(i);
				String from = sms.getElementsByTagName("from").item(0).getTextContent();
				String text = sms.getElementsByTagName("text").item(0).getTextContent();
				Intent intent = new Intent(SMS_RECEIVED);
				intent.putExtra("pdus", new Object[] { deliverPdu(SMSC, from, text, ZonedDateTime.now()) });
				intent.putExtra("format", "3gpp");
				context.sendBroadcast(intent);
				texts.add(text);
			}
		} catch (Exception e) {
			throw new IllegalStateException("no SMS from the network", e);
		}
		return texts;
	}

	/** One SMS-DELIVER PDU, SMSC address first, with the text in UCS2 (at most 70 characters). */
	public static byte[] deliverPdu(String smsc, String from, String text, ZonedDateTime time) throws IOException {
		byte[] userData = text.getBytes(StandardCharsets.UTF_16BE);
		if (userData.length > 140) {
			throw new IllegalArgumentException("longer than one SMS: " + text);
		}
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] centre = semiOctets(smsc.substring(1));
		pdu.write(1 + centre.length);
		pdu.write(0x91); // international, ISDN numbering
		pdu.write(centre);
		pdu.write(0x04); // TP-MTI SMS-DELIVER, TP-MMS no more messages waiting
		String digits = from.startsWith("+") ? from.substring(1) : from;
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81); // international or national
		pdu.write(semiOctets(digits));
		pdu.write(0x00); // TP-PID
		pdu.write(0x08); // TP-DCS: UCS2
		int[] stamp = { time.getYear() % 100, time.getMonthValue(), time.getDayOfMonth(), time.getHour(),
				time.getMinute(), time.getSecond() };
		for (int value : stamp) {
			pdu.write(swapped(value));
		}
		int quarters = time.getOffset().getTotalSeconds() / 900;
		pdu.write(swapped(Math.abs(quarters)) | (quarters < 0 ? 0x08 : 0));
		pdu.write(userData.length); // TP-UDL in octets for UCS2
		pdu.write(userData);
		return pdu.toByteArray();
	}

	/** Digits two to an octet, the first in the low nibble, padded with F. */
	static byte[] semiOctets(String digits) {
		byte[] octets = new byte[(digits.length() + 1) / 2];
		for (int i = 0; i < digits.length(); i++) {
			int digit = digits.charAt(i) - '0';
			octets[i / 2] |= i % 2 == 0 ? digit : digit << 4;
		}
		if (digits.length() % 2 == 1) {
			octets[octets.length - 1] |= 0xF0;
		}
		return octets;
	}

	static int swapped(int value) {
		return (value % 10) << 4 | value / 10;
	}
}
