/*
 * Empty holder class for constants; it declares no members.
 */
package cn.quabevex.app.constants;

public class Constants {
}
