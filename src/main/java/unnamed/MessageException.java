package unnamed;

/**
 * 消息异常
 */
public final class MessageException extends Exception {
	
	/**
	 * getMessage returns this field; the superclass message is never set.
	 */
	private String message = null;
	
    /**
     * 构造器
     * @param message 消息
     */
    public MessageException(String message) {
        super();
        this.message = message;
    }

    /**
     * 获取消息
     * @return 消息
     */
    public String getMessage() {
        return message;
    }
}
