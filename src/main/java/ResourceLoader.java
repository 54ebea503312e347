import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a UTF-8 text resource, such as the about text. */
public class ResourceLoader {
	private String path;

	/** name is kept by the callers' signature only; nothing is decoded. */
	ResourceLoader(String path, String name) {
		this.path = path;
	}

	/** The resource's text, or "" if it cannot be read. */
	String readText() {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
