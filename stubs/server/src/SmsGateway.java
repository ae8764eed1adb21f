/*
 * Part of the backend stand-in: the SMS gateway (sms-gateway.example/api.jsp). sendsms takes a
 * message from a member to one number abroad: the sender must be a member that signed up from
 * that device (sign-up's accounts, SignUp.java), and the number must be in the 002 form (002, a
 * country code, the number; digits only). The message is then recorded in the number's outbox,
 * where a look shows what it holds.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SmsGateway {

	/** Failure details: the sender is no member with that device; the number is not in the 002 form. */
	static final int UNKNOWN_SENDER = 1, MALFORMED_NUMBER = 2;

	/** Messages recorded for each number abroad, in the order they came: {from, callback, text}. */
	static final Map<String, List<String[]>> OUTBOX = new HashMap<>();

	static void register() {
		Server.COMMANDS.put("sendsms", SmsGateway::sendsms);
		Server.VIEWS.put("/sms-gateway/outbox", SmsGateway::outbox);
	}

	static String sendsms(Map<String, String> params) {
		String id = params.getOrDefault("id", "");
		synchronized (SignUp.class) {
			SignUp.Account account = SignUp.ACCOUNTS.get(id);
			if (account == null || !account.member || account.did == null || !account.did.equals(params.get("did"))) {
				return SignUp.result("failure", UNKNOWN_SENDER);
			}
		}
		String number = params.getOrDefault("number", "");
		if (!number.matches("002[1-9][0-9]{6,14}")) {
			return SignUp.result("failure", MALFORMED_NUMBER);
		}
		synchronized (OUTBOX) {
			OUTBOX.computeIfAbsent(number, key -> new ArrayList<>())
					.add(new String[] { id, params.getOrDefault("callback", ""), params.getOrDefault("message", "") });
		}
		return SignUp.result("success");
	}

	/** GET /sms-gateway/outbox?to=N: the messages recorded for N, oldest first. */
	static String outbox(Map<String, String> params) {
		StringBuilder xml = new StringBuilder("<outbox>");
		synchronized (OUTBOX) {
			for (String[] sms : OUTBOX.getOrDefault(params.getOrDefault("to", ""), new ArrayList<>())) {
				xml.append("<sms><from>").append(Server.xml(sms[0])).append("</from><callback>").append(Server.xml(sms[1]))
						.append("</callback><text>").append(Server.xml(sms[2])).append("</text></sms>");
			}
		}
		return xml.append("</outbox>").toString();
	}
}
