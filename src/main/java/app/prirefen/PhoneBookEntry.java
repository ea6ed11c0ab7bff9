package app.prirefen;

/**
 * Data holder for a gate phone entry. The no-argument constructor leaves all strings null, and the
 * other one sets code to empty.
 */
public class PhoneBookEntry {

	private int slot;

	/** Display name of entry. */
	private String name;

	/** Phone number of entry in international format. */
	private String number;

	/** DTMF digits of entry. */
	private String code;

	private int kind;

	/**
	 * A value above zero makes SavePrireFenTask update instead of insert.
	 */
	private int priority;

	public PhoneBookEntry() {

	}

	public PhoneBookEntry(int kind, String name, String number) {
		this.name = name;
		this.number = number;
		this.kind = kind;
		this.code = "";
	}

	public String getName() {
		return name;
	}

	public String getCode() { return code; }

	public int getPriority() {return priority; }

	public String getNumber() {
		return number;
	}

	public int getSlot() {
		return slot;
	}

	public int getKind() { return kind; }

	public void setName(String newName) {
		name = newName;

	}

	public void setCode(String newCode) {
		code = newCode;
	}

	public void setPriority(int newPriority) { priority = newPriority; }

	public void setNumber(String newNumber) {
		number = newNumber;
	}

	public void setSlot(int newSlot) {
		slot = newSlot;
	}

	public void setKind(int newKind) {kind = newKind;}
}
