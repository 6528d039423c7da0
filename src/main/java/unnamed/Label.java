package unnamed;

public final class Label extends Text {
	public Label() {
	}

	public Label(String text) {
		super(text);
	}
}
