import java.util.Vector;

/** A Vector of text lines. */
public class TextLines extends Vector {
	void add(String line) {
		addElement(line);
	}
}
