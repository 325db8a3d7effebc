/*
 * Stand-in for the two IP-lookup services the plug-in calls, proxycheck.io (v1) and
 * IPQualityScore's IP lookup, which cannot be reached here. An HTTP server on a loopback port; the
 * hosts reach it through the JVM's -Dhttp.proxyHost/-Dhttp.proxyPort, so requests arrive in
 * absolute form and the plug-in's addresses stay as they are. The request line is parsed here
 * because the proxycheck address holds '[' and ']'. Every answer is computed from the asked address
 * and the ranges of the data file; it runs until stopped.
 *
 *   java -cp "target/AntiProxy-stubs.jar:target/lib/*" standin.LookupService PORT stubs/lookup-ranges.tsv
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class LookupService {
	/** Each row: range, kind, provider, ASN, country, region, city, latitude, longitude, timezone. */
	private final List<String[]> ranges = new ArrayList<>();
	private final ServerSocket socket;

	public LookupService(int port, Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				ranges.add(line.split("\t"));
			}
		}
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		LookupService service = new LookupService(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Lookup stand-in on 127.0.0.1:" + service.getPort());
		service.serve();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void serve() {
		while (true) {
			try {
				final Socket client = socket.accept();
				new Thread(() -> answer(client)).start();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	private void answer(Socket client) {
		try (Socket s = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = String.valueOf(in.readLine()).split(" ");
			String host = "";
			for (String header; (header = in.readLine()) != null && !header.isEmpty();) {
				if (header.toLowerCase().startsWith("host:")) {
					host = header.substring(5).trim();
				}
			}
			String target = request.length > 1 ? request[1] : "/";
			if (!target.startsWith("/")) {
				// Absolute form: http://host/path
				int start = target.indexOf("://") + 3;
				int slash = target.indexOf('/', start);
				host = target.substring(start, slash < 0 ? target.length() : slash);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			JsonObject reply;
			if (host.contains("proxycheck") && target.startsWith("/v1/")) {
				reply = proxycheck(target.substring(4));
			} else if (host.contains("ipqualityscore") && target.startsWith("/api/json/ip/")) {
				reply = ipqs(target.substring(13));
			} else {
				reply = new JsonObject();
				reply.addProperty("error", "Unknown service: " + host + target);
			}
			System.out.println("lookup " + host + target + " -> " + reply);
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/** proxycheck v1: "IP&key=KEY&vpn=1&tag=..." answered with ip, proxy yes/no, type and provider. */
	private JsonObject proxycheck(String query) {
		String[] parts = query.split("&");
		String key = "";
		boolean vpnFlag = false;
		for (String part : Arrays.asList(parts).subList(1, parts.length)) {
			if (part.startsWith("key=")) {
				key = part.substring(4);
			}
			vpnFlag |= part.equals("vpn=1");
		}
		JsonObject reply = new JsonObject();
		if (key.isEmpty() || parse(parts[0]) < 0) {
			reply.addProperty("error", key.isEmpty() ? "No API key was given." : "Invalid IP address: " + parts[0]);
			reply.addProperty("warning", "The query was not checked.");
			return reply;
		}
		String[] row = find(parts[0]);
		String kind = row[1];
		boolean proxy = kind.equals("Proxy") || kind.equals("Tor") || (vpnFlag && kind.equals("VPN"));
		reply.addProperty("ip", parts[0]);
		reply.addProperty("proxy", proxy ? "yes" : "no");
		reply.addProperty("type", kind);
		reply.addProperty("provider", row[2]);
		return reply;
	}

	/** IPQualityScore: "KEY/IP?strictness=N" answered with the fields of its IP lookup. */
	private JsonObject ipqs(String query) {
		int slash = query.indexOf('/');
		String key = slash < 0 ? "" : query.substring(0, slash);
		String ip = query.substring(slash + 1).replaceAll("\\?.*", "");
		JsonObject reply = new JsonObject();
		reply.addProperty("request_id", UUID.randomUUID().toString().substring(0, 8));
		if (key.isEmpty() || parse(ip) < 0) {
			String error = key.isEmpty() ? "Invalid or unauthorized key." : "Invalid IPv4 address: " + ip;
			JsonArray errors = new JsonArray();
			errors.add(error);
			reply.addProperty("success", false);
			reply.addProperty("message", error);
			reply.add("errors", errors);
			return reply;
		}
		String[] row = find(ip);
		String kind = row[1];
		List<String> scores = Arrays.asList("Residential", "Mobile", "Crawler", "VPN", "Proxy", "Tor");
		reply.addProperty("success", true);
		reply.addProperty("message", "Success");
		reply.addProperty("fraud_score", scores.indexOf(kind) * 20);
		reply.addProperty("country_code", row[4]);
		reply.addProperty("region", row[5]);
		reply.addProperty("city", row[6]);
		reply.addProperty("ISP", row[2]);
		reply.addProperty("ASN", Integer.parseInt(row[3]));
		reply.addProperty("organization", row[2]);
		reply.addProperty("latitude", Double.parseDouble(row[7]));
		reply.addProperty("longitude", Double.parseDouble(row[8]));
		reply.addProperty("is_crawler", kind.equals("Crawler"));
		reply.addProperty("timezone", row[9]);
		reply.addProperty("mobile", kind.equals("Mobile"));
		reply.addProperty("host", ip);
		reply.addProperty("proxy", kind.equals("Proxy"));
		reply.addProperty("vpn", kind.equals("VPN"));
		reply.addProperty("tor", kind.equals("Tor"));
		return reply;
	}

	/** The data file's row for the address, or a residential row with unknown details. */
	private String[] find(String ip) {
		long address = parse(ip);
		for (String[] row : ranges) {
			String[] range = row[0].split("/");
			int bits = Integer.parseInt(range[1]);
			long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
			if ((address & mask) == (parse(range[0]) & mask)) {
				return row;
			}
		}
		return new String[] {ip + "/32", "Residential", "Unknown", "0", "N/A", "N/A", "N/A", "0", "0", "N/A"};
	}

	/** A dotted IPv4 address as a number, or -1 when it does not parse. */
	static long parse(String ip) {
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return -1;
		}
		long address = 0;
		for (String part : parts) {
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return -1;
			}
			address = address << 8 | Integer.parseInt(part);
		}
		return address;
	}
}
