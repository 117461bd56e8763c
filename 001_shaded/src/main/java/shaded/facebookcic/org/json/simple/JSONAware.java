/*
 * Lets a type render itself as a complete JSON text string.
 */
package shaded.facebookcic.org.json.simple;

public interface JSONAware {
	String toJSONString();
}
