package unnamed;

/**
 * 密码运算的参数 (密钥等) 的标记接口.
 */
public interface ByteSource {
}
