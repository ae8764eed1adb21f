/*
 * Part of the backend stand-in: sign-up. reqcer makes a 6-digit code for a number and sends it
 * by SMS (into the number's outbox, which the phone fetches); subscribe checks the code, counts
 * mismatches per number (three void the code until a new reqcer), checks the referral code
 * against the enterprises of data/enterprises.txt and knows earlier members (data/members.txt and
 * every number signed up since the start); version records the device; bizimg names the logo of
 * the member's enterprise, served from data/. Numbers listed in data/stalled.txt are held longer
 * than the app waits, to try its timeout.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SignUp {

	/** The service's number, which its SMS come from. */
	static final String SENDER = "0255500002";
	static final long STALL_MILLIS = 15000;

	/** One number's sign-up: the code sent last, the mismatches since, and what it registered. */
	static class Account {
		String code;
		int mismatches;
		boolean member;
		String did;
		String enterprise;
		String device;
		String os;
		String osVersion;
	}

	static final Map<String, Account> ACCOUNTS = new HashMap<>();
	/** Messages sent and not yet fetched by the phone, by number. */
	static final Map<String, List<String>> OUTBOX = new HashMap<>();
	/** Referral code to enterprise: {name, logo file or "-"}. */
	static final Map<String, String[]> ENTERPRISES = new HashMap<>();
	static final Set<String> STALLED = new HashSet<>();
	static final SecureRandom RANDOM = new SecureRandom();

	static void register() throws IOException {
		for (String[] row : rows("enterprises.txt")) {
			ENTERPRISES.put(row[0], new String[] { row[1], row[2] });
		}
		for (String[] row : rows("members.txt")) {
			Account account = account(row[0]);
			account.member = true;
			account.enterprise = row.length > 1 ? row[1] : null;
		}
		for (String[] row : rows("stalled.txt")) {
			STALLED.add(row[0]);
		}
		Server.COMMANDS.put("reqcer", SignUp::reqcer);
		Server.COMMANDS.put("subscribe", SignUp::subscribe);
		Server.COMMANDS.put("version", SignUp::version);
		Server.COMMANDS.put("bizimg", SignUp::bizimg);
		Server.VIEWS.put("/sms/outbox", SignUp::outbox);
		Server.VIEWS.put("/signup", SignUp::view);
	}

	/** The lines of a data file split at white space; blank lines and # comments left out. */
	static List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Server.DATA.resolve(name), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\s+"));
			}
		}
		return rows;
	}

	static synchronized Account account(String id) {
		return ACCOUNTS.computeIfAbsent(id, key -> new Account());
	}

	static boolean mobileNumber(String id) {
		return id != null && id.matches("01[016789][0-9]{7,8}");
	}

	static void stall(String id) {
		if (STALLED.contains(id)) {
			try {
				Thread.sleep(STALL_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	static String result(String code) {
		return "<result><code>" + code + "</code></result>";
	}

	static String result(String code, int detail) {
		return "<result><code>" + code + "</code><detailcode>" + detail + "</detailcode></result>";
	}

	static String reqcer(Map<String, String> params) {
		String id = params.get("id");
		stall(id);
		if (!mobileNumber(id) || params.getOrDefault("did", "").isEmpty()) {
			return result("failure");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		Account account = account(id);
		synchronized (SignUp.class) {
			account.code = code;
			account.mismatches = 0;
			OUTBOX.computeIfAbsent(id, key -> new ArrayList<>())
					.add("[002]스마트002 인증번호 " + code + " 를 입력해 주세요.");
		}
		return result("success");
	}

	static synchronized String subscribe(Map<String, String> params) {
		String id = params.get("id");
		Account account = ACCOUNTS.get(id);
		if (!mobileNumber(id) || account == null || account.code == null) {
			return result("failure", 10);
		}
		if (account.mismatches >= 3 || !account.code.equals(params.get("pincode"))) {
			account.mismatches++;
			return result("failure", 5);
		}
		String reccode = params.getOrDefault("reccode", "");
		if (!reccode.isEmpty() && !ENTERPRISES.containsKey(reccode)) {
			return result("failure", 8);
		}
		boolean earlier = account.member;
		account.code = null;
		account.member = true;
		account.did = params.get("did");
		account.enterprise = reccode.isEmpty() ? null : ENTERPRISES.get(reccode)[0];
		return result("success", earlier ? 1 : 0);
	}

	static synchronized String version(Map<String, String> params) {
		Account account = ACCOUNTS.get(params.get("id"));
		if (account == null || !account.member) {
			return result("failure");
		}
		account.device = params.getOrDefault("device", "");
		account.os = params.getOrDefault("os", "");
		account.osVersion = params.getOrDefault("version", "");
		return result("success");
	}

	static synchronized String bizimg(Map<String, String> params) {
		Account account = ACCOUNTS.get(params.get("id"));
		if (account == null || !account.member || account.enterprise == null
				|| account.did != null && !account.did.equals(params.get("did"))) {
			return result("failure");
		}
		for (String[] enterprise : ENTERPRISES.values()) {
			if (enterprise[0].equals(account.enterprise) && !enterprise[1].equals("-")) {
				return "<result><code>success</code><imgname>https://api.callservice.example:31043/files/"
						+ enterprise[1] + "</imgname></result>";
			}
		}
		return result("failure");
	}

	/** GET /sms/outbox?to=N hands the phone of N the messages sent to it; they leave the outbox. */
	static synchronized String outbox(Map<String, String> params) {
		List<String> messages = OUTBOX.remove(params.getOrDefault("to", ""));
		StringBuilder xml = new StringBuilder("<outbox>");
		if (messages != null) {
			for (String text : messages) {
				xml.append("<sms><from>").append(SENDER).append("</from><text>").append(Server.xml(text))
						.append("</text></sms>");
			}
		}
		return xml.append("</outbox>").toString();
	}

	/** GET /signup?id=N: the number's sign-up as the server holds it. */
	static synchronized String view(Map<String, String> params) {
		Account account = ACCOUNTS.get(params.getOrDefault("id", ""));
		if (account == null) {
			return "<signup/>";
		}
		StringBuilder xml = new StringBuilder("<signup>");
		xml.append("<member>").append(account.member).append("</member>");
		xml.append("<mismatches>").append(account.mismatches).append("</mismatches>");
		if (account.code != null) {
			xml.append("<code>").append(account.code).append("</code>");
		}
		if (account.did != null) {
			xml.append("<did>").append(Server.xml(account.did)).append("</did>");
		}
		if (account.enterprise != null) {
			xml.append("<enterprise>").append(Server.xml(account.enterprise)).append("</enterprise>");
		}
		if (account.device != null) {
			xml.append("<device>").append(Server.xml(account.device)).append("</device><os>")
					.append(Server.xml(account.os)).append("</os><version>").append(Server.xml(account.osVersion))
					.append("</version>");
		}
		return xml.append("</signup>").toString();
	}
}
