/*
 * Declares an empty public class without fields, constructors or methods.
 */
package dranebex.mc.console.client;

public class OptionRememberer {
}
