package unnamed;

/**
 * 券商信息请求 (MerchantInfoPacket) 末尾的操作员号.
 */
public final class PersistenceManager {
	public static final String OPERATOR_NO = "";
}
