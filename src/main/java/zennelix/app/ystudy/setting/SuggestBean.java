/*
 * Holds the one path that SuggestAdapter checks with startsWith("http") to choose how to load it.
 */
package zennelix.app.ystudy.setting;

/**
 * A picture attached to a suggestion, note or correction: a local file path, or an http URL for a
 * picture already on the server.
 */
public class SuggestBean {
	public String path;

	public SuggestBean(String path) {
		this.path = path;
	}
}
