package base;

/**
 * one "KEY = value" entry of a /customer config file (see DataIO).
 * <p>
 * Special keys from DataIO: "{" for a section start (value = section name), "}" for its end,
 * "#" for a comment line (value = comment text).
 */
public class Attribute {
	private String key= "";
	private String value= "";

	public Attribute(String key, String value) {
		// A null key or value is stored as "", so is(), isEmpty() and the value getters never see
		// null.
		this.key= (key==null) ? "" : key;
		this.value= (value==null) ? "" : value;
	}

	public Attribute(String key, int value) {
		this(key, Integer.toString(value));
	}

	public Attribute(String key, boolean value) {
		this(key, value ? "true" : "false");
	}

	public String key() {
		return key;
	}

	/** key compare, case ignored. */
	public boolean is(String key) {
		// is(null) is false, because equalsIgnoreCase(null) is false.
		return this.key.equalsIgnoreCase(key);
	}

	/** true if nothing was read. */
	public boolean isEmpty() {
		return key.equals("");
	}

	public String value() {
		return value;
	}

	public String getValueAsStr() {
		return value;
	}

	/** decimal value, 0 if the value is no number. */
	public int getValueAsInt() {
		try {
			// The value is trimmed, so " 8080 " parses. A value that is not decimal ("0x1F", "")
			// gives 0 after logging, which cannot be told apart from a real 0.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			ANlogger.error("Attribute: " + key + " = '" + value + "' is no number");
			return 0;
		}
	}

	/** true only for "true" (case ignored). */
	public boolean getValueAsBool() {
		// Every other text, such as "yes" or "1", gives false.
		return value.trim().equalsIgnoreCase("true");
	}

	public String toString() {
		return key + " = " + value;
	}
}
