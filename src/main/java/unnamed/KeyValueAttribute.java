package unnamed;

/**
 * XML属性名值对.
 */
public final class KeyValueAttribute {
    private String pfx;
	private String key;
	private String val;
	
	/**
	 * 构造器.
	 * <p>
	 * @param	pfx	前缀
	 * @param	name	名
	 * @param	value	值
	 */
	public KeyValueAttribute(String pfx, String name, String value) {
	    // A null prefix is stored as "", so toString can test it without a null check.
	    this.pfx = (pfx != null) ? pfx : "";
	    this.key = name;
	    this.val = value;
	}
	
	/**
	 * 获取值.
	 * <p>
	 * @return	值
	 */
	public final String getValue() {
	    return this.val;
	}
	
	/**
	 * 获取名.
	 * <p>
	 * @return	名
	 */
	public final String getName() {
	    return this.key;
	}

	/**
	 * 转换为字符串.
	 * <p>
	 * @return	转换后的字符串
	 */
        public final String toString() {
        	String uri = "";
        	if (this.pfx.equals("") == false) {
        		uri = "{" + this.pfx + "}";
        	}
	    // With prefix "p", name "a" and value "1" this gives {p}a="1". The value is written as it
	    // is.
	    return uri + this.key + "=\"" + this.val + "\"";
	}
}
