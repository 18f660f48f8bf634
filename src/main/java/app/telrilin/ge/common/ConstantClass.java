/*
 * Holds one compile-time constant, which the compiler inlines into every class that reads it.
 */
package app.telrilin.ge.common;

public class ConstantClass {
	// 待选文字每行的高度（像素），3 行 8 列要放得进 320x470 的屏幕
	public static final int TEXT_BUTTON_SIZE = 40;
}
