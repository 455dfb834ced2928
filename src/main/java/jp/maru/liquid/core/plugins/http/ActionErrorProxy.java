/*
 * Single-method contract for anything that accepts ActionError objects.
 */
package jp.maru.liquid.core.plugins.http;

public interface ActionErrorProxy {
	void addActionError(ActionError actionError);
}
