package data;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads files given by an URL (file: or http:).
 */
public class ImportUtilities {

	/**
	 * Öffnet den Stream der angegebenen URL.
	 * @param url URL der Datei
	 * @return Stream der Datei, oder null wenn sie nicht geöffnet werden kann
	 */
	public static InputStream get_url_input_stream(String url){
		try {
			// Malformed URLs and unreadable targets both give null; callers must check for it and
			// close the stream.
			return new URL(url).openStream();
		} catch (Exception e) {
			System.out.println("Error opening URL...");
			e.printStackTrace();
			return null;
		}
	}
}
