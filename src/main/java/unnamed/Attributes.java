package unnamed;

import java.util.Vector;

/**
 * 起始标签的属性表 (KeyValueAttribute 的列表).
 */
public final class Attributes extends Vector {
}
