/*
 * Carries no data; Command passes its handlers only empty maps of this type.
 */
package stackunderflow.libs.commandfactory;

public class CommandArg {
}
