/*
 * Stand-in for the radio's three outside servers, which cannot be reached here, on 127.0.0.1
 * port 80 (stubs/hosts points their names at it):
 * - schedule server: GET /dayoccurs.form?radioId=N answers today's occurrences, built from the day
 *   template data/N.txt (one program a line: start end programId title), as PlayBill parses them;
 *   a station without a template gets 404;
 * - stream server: /<label>.mp3 sends silent MP3 frames until the client closes;
 * - stats server: /v.gif takes a usage report and prints its query on one line.
 * Anything else gets 404. Run: java stubs/server/radio/RadioServer.java [data folder]
 */
package radio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class RadioServer {

	/** Every report's query, in the order they came. */
	public static final BlockingQueue<String> REPORTS = new LinkedBlockingQueue<String>();

	// 128 kbit/s, 44.1 kHz, mono: 417 bytes a frame, about 38 frames a second.
	private static final byte[] SILENCE = new byte[417 * 38];

	static {
		for (int i = 0; i < SILENCE.length; i += 417) {
			SILENCE[i] = (byte) 0xFF;
			SILENCE[i + 1] = (byte) 0xFB;
			SILENCE[i + 2] = (byte) 0x90;
			SILENCE[i + 3] = (byte) 0xC4;
		}
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args.length > 0 ? args[0] : "stubs/server/data"));
		System.out.println("radio servers' stand-in on 127.0.0.1:80");
	}

	public static HttpServer start(final Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				String query = exchange.getRequestURI().getRawQuery();
				if (path.equals("/dayoccurs.form") && query != null && query.matches("radioId=\\d+")) {
					schedule(exchange, data.resolve(query.substring(8) + ".txt"));
				} else if (path.matches("/\\w+\\.mp3")) {
					stream(exchange);
				} else if (path.equals("/v.gif")) {
					System.out.println("report: " + query);
					REPORTS.add(String.valueOf(query));
					exchange.sendResponseHeaders(200, -1);
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void schedule(HttpExchange exchange, Path template) throws IOException {
		if (!Files.isRegularFile(template)) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		StringBuilder json = new StringBuilder("{\"occList\":[");
		LocalDateTime today = LocalDateTime.now().with(LocalTime.MIDNIGHT);
		for (String line : Files.readAllLines(template, StandardCharsets.UTF_8)) {
			String[] field = line.trim().split("\\s+", 4);
			if (field.length < 4) {
				continue;
			}
			if (json.charAt(json.length() - 1) == '}') {
				json.append(',');
			}
			json.append(String.format("{\"cast\":{\"programId\":\"%s\",\"title\":\"%s\"},\"occurs\":[{\"startDate\":%s,\"endDate\":%s}]}",
					field[2], field[3].replace("\\", "\\\\").replace("\"", "\\\""),
					date(today, field[0]), date(today, field[1])));
		}
		byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	// "HH:MM" of today as java.util.Date counts it: year from 1900, month from 0; 24:00 is tomorrow.
	private static String date(LocalDateTime today, String time) {
		String[] hm = time.split(":");
		LocalDateTime t = today.plusMinutes(Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]));
		return String.format("{\"year\":%d,\"month\":%d,\"date\":%d,\"hours\":%d,\"minutes\":%d,\"seconds\":%d}",
				t.getYear() - 1900, t.getMonthValue() - 1, t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond());
	}

	private static void stream(HttpExchange exchange) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		try {
			while (true) {
				out.write(SILENCE);
				out.flush();
				Thread.sleep(1000);
			}
		} catch (IOException | InterruptedException e) {
			// the client closed the stream
		}
	}
}
