package MilebexLite;

/**
 * Marks the Lite edition. The start class (HOBOware) and OSwingUtilities load this class by name
 * while HOBOware.LITE_VERSION is true and key the edition's preferences node by its package.
 */
public class MilebexLite {
}
