/*
 * Part of the backend stand-in: the data the main screens download. bandinfo answers the call
 * rates per country (data/bandinfo.txt), appinfo compares the client's version with the latest
 * (data/appinfo.txt), popupnew answers the current popup notice (data/popupnew.txt), and holiday
 * (on server.example/service.jsp) the holidays of CallList's eight countries for the years asked
 * (data/holiday.txt; a year outside the years the list covers has none). The files are read on
 * each request. GET /maindata/asked?cmd=C tells how many requests of that command the server has
 * answered.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class MainData {
	private static final Map<String, AtomicInteger> ASKED = new ConcurrentHashMap<>();

	static void register() {
		command("bandinfo", MainData::bandinfo);
		command("appinfo", MainData::appinfo);
		command("popupnew", MainData::popupnew);
		command("holiday", MainData::holiday);
		Server.VIEWS.put("/maindata/asked", params -> String.valueOf(ASKED.getOrDefault(params.get("cmd"), new AtomicInteger()).get()));
	}

	private static void command(String cmd, Server.Command command) {
		Server.COMMANDS.put(cmd, params -> {
			String answer = command.answer(params);
			ASKED.computeIfAbsent(cmd, c -> new AtomicInteger()).incrementAndGet();
			return answer;
		});
	}

	/** The lines of a data file, without comments and blank lines. */
	private static List<String> lines(String file) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(Server.DATA.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** A caller is a phone number in the domestic form and the hash of a device id. */
	private static boolean known(Map<String, String> params) {
		return params.getOrDefault("id", "").matches("0[0-9]{8,10}") && !params.getOrDefault("did", "").isEmpty();
	}

	private static String bandinfo(Map<String, String> params) throws IOException {
		if (!known(params)) {
			return "<result><code>failure</code><codeDetail>failure</codeDetail></result>";
		}
		StringBuilder answer = new StringBuilder("<result><code>success</code><codeDetail>success</codeDetail>");
		for (String line : lines("bandinfo.txt")) {
			if (line.startsWith("version ")) {
				answer.append("<version>").append(Server.xml(line.substring(8).trim())).append("</version>");
				continue;
			}
			String[] f = line.split("\\|", -1);
			answer.append("<nation><countryCode>").append(Server.xml(f[0])).append("</countryCode><countryHname>")
					.append(Server.xml(f[1])).append("</countryHname><countryEname>").append(Server.xml(f[2]))
					.append("</countryEname><callBand>").append(f[3]).append("</callBand><callUnit>").append(f[4])
					.append("</callUnit><chargeRate>").append(f[5]).append("</chargeRate></nation>");
		}
		return answer.append("</result>").toString();
	}

	private static String appinfo(Map<String, String> params) throws IOException {
		Map<String, String> latest = fields(lines("appinfo.txt"));
		String version = params.get("version");
		if (!known(params) || version == null) {
			return "<result><code>failure</code></result>";
		}
		if (compare(version, latest.get("latest")) >= 0) {
			return "<result><code>success</code></result>";
		}
		return "<result><code>update</code><version>" + Server.xml(latest.get("latest")) + "</version><update>"
				+ latest.get("update") + "</update><url>" + Server.xml(latest.get("url")) + "</url></result>";
	}

	/** Compares dotted version numbers part by part: 1.0.9 is before 1.0.10, 1.1 equals 1.1.0. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "")) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	/** "name value" lines as a map. */
	private static Map<String, String> fields(List<String> lines) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String line : lines) {
			int space = line.indexOf(' ');
			fields.put(space < 0 ? line : line.substring(0, space), space < 0 ? "" : line.substring(space + 1).trim());
		}
		return fields;
	}

	private static String popupnew(Map<String, String> params) throws IOException {
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		Map<String, String> current = null;
		List<String> notice = new ArrayList<>();
		List<String> lines = lines("popupnew.txt");
		lines.add("--");
		for (String line : lines) {
			if (!line.equals("--")) {
				notice.add(line);
				continue;
			}
			Map<String, String> fields = fields(notice);
			notice.clear();
			String date = fields.getOrDefault("date", "");
			if (date.compareTo(today) <= 0 && (current == null || date.compareTo(current.get("date")) > 0)) {
				current = fields;
			}
		}
		if (!known(params) || current == null) {
			return "<result><code>failure</code></result>";
		}
		return "<result><code>success</code><title>" + Server.xml(current.getOrDefault("title", "")) + "</title><date>"
				+ current.get("date") + "</date><message>" + Server.xml(current.getOrDefault("message", ""))
				+ "</message><imageurl>" + Server.xml(current.getOrDefault("imageurl", "")) + "</imageurl><Os>"
				+ current.getOrDefault("os", "") + "</Os></result>";
	}

	private static String holiday(Map<String, String> params) throws IOException {
		int from, to;
		try {
			from = Integer.parseInt(params.get("startyear"));
			to = Integer.parseInt(params.get("endyear"));
		} catch (NumberFormatException e) {
			from = 1;
			to = 0;
		}
		if (!known(params) || from > to) {
			return "<result><code>failure</code><detailCode>1</detailCode></result>";
		}
		StringBuilder answer = new StringBuilder("<result><code>success</code><detailCode>0</detailCode>");
		int id = 0;
		for (int year = from; year <= to; year++) {
			boolean covered = true;
			for (String line : lines("holiday.txt")) {
				if (line.startsWith("version ")) {
					if (year == from) {
						answer.append("<version>").append(Server.xml(line.substring(8).trim())).append("</version>");
					}
					continue;
				}
				if (line.startsWith("years ")) {
					String[] years = line.substring(6).trim().split(" +");
					covered = year >= Integer.parseInt(years[0]) && year <= Integer.parseInt(years[1]);
					continue;
				}
				String[] f = line.split("\\|", -1);
				String[] date = f[1].split("-");
				if (date.length == 3 ? Integer.parseInt(date[0]) != year : !covered) {
					continue;
				}
				String mon = date[date.length - 2], day = date[date.length - 1];
				answer.append("<holiday><id>").append(++id).append("</id><country>").append(f[0]).append("</country><year>")
						.append(year).append("</year><mon>").append(Integer.parseInt(mon)).append("</mon><day>")
						.append(Integer.parseInt(day)).append("</day><type>").append(f[2]).append("</type><name>")
						.append(Server.xml(f[3])).append("</name><desc>").append(Server.xml(f[4])).append("</desc></holiday>");
			}
		}
		return answer.append("</result>").toString();
	}
}
