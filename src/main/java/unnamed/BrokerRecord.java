package unnamed;

/**
 * 已保存的券商帐号 (StockDatabase.loadBrokerList 的一项).
 */
public final class BrokerRecord {
    public String accountId;
    public String nickname;
    public int recordId;
}
