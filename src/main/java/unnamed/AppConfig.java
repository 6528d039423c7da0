package unnamed;

import javax.microedition.lcdui.Font;

public final class AppConfig {

    static {
        // the client info URL is built here but never kept
        new StringBuffer("http://trade.example/java/forjava/index.jsp?info=").append(TextUtil.buildClientInfo()).toString();
    }

    public static final Font smallFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    public static final String productInfoLines[] =
    {
            "鑫财通手机交易.示范版",
            "版本号: V1.2.5",
            "Build: 20120809",
            "",
            "客户电话:",
            "4001234567",
            "",
            "本服务由样例科技集团提供",
            "",
            "版权所有：",
            "样例科技集团",
            "2002-2013保留所有权利",
            "",
            "",
            "交易帮助",
            "",
            "鑫财通交易端帮助",
            "",
            "【JAVA】",
            "",
            "一、委托：主要功能进行交易委托，包括买入卖出和撤单。",
            "",
            "买入：您可以在股票代码输入框输入需要买入的股票代码，系统会将该代码所对应的股票名称、现价、可买数量数据自动取回，您选择相应的买入价格和数量点击（买入）按钮即可进行买入操作。",
            "",
            "卖出：您可以在股票代码输入框输入需要卖出的股票代码，系统会将该代码所对应的股票名称、现价、可卖数量数据自动取回，您选择相应的卖出价格和数量点击（卖出）按钮即可进行卖出操作。",
            "",
            "撤单：您可以在撤单页面内查询到您今天的委托列表。列表内的每个条目后都有一个“撤单”按钮。您点击该按钮即可对该按钮对应的委托条目进行撤单操作。",
            "",
            "二、查询：主要功能进行查询，包括查资金、查持仓和查成交。",
            "",
            "查资金：您可以在查资金页面查看您的资金情况。",
            "",
            "查持仓：您可以在该页面内查看您所持有的股票。可对持仓股票进行快速买入和卖出操作。",
            "",
            "查成交：在该页面内您可以对您的成交记录进行查询。默认显示的为当日的成交记录。您在日期输入栏内输入相应的日期即可查询历史成交记录",
            "",
            "三、银证转账：主要功能银行账户和券商账户之间的资金互转并提供转账记录。",
            "",
            "转券商：您可进行将资金由银行账户转入券商账户的操作。用户选择相应的转账银行和转账币种后输入相应的密码和转账数量。点击”转账“按钮即可进行银行转券商的操作。",
            "",
            "转银行：您可进行将资金由券商账户转入银行账户的操作。用户选择相应的转账银行和转账币种后输入相应的密码和转账数量。点击”转账“按钮即可进行银行转券商的操作。",
            "",
            "转账记录：您在该页面用户可查询转账的相应记录。",
            "",
            "四、访问记录：您可在该页面内查询到您历次使用该交易软件的历史记录。",
            "",
            "五、注销：您可以点击注销功能进行登录的注销。您点击注销后系统会退出您的交易账号并返回到登录页面。"
    };

    public static final String disclaimerLines[] =
    {
            "您将要开始使用的应用为样例科技集团开发、拥有、运营。示范操盘手不承担该应用任何方面的任何责任，包括但不限于其性能、知识产权、支持、服务、内容及收费。该应用在使用过程中可能产生数据流量，该费用请参看移动运营商公布的收费标准。",
            "",
            "样例科技集团（以下简称“样例科技”）拥有本业务所涉及的所有内容的使用权。",
            "",
            "为了有效的保护您的个人隐私不受侵犯，您所使用的样例科技的证券交易产品或文件，对涉及到您个人资料的所有数据在互联网传输过程中都采用了先进的安全加固技术处理措施，以保证数据的安全传输。 样例科技和样例科技的信息服务提供商致力于不断提高其的网上交易服务质量，与此同时，在您下载和/或使用下载软件的同时，请充分认知、承诺，并完全接受样例科技和样例科技的信息服务提供商对于下列事项的免责：",
            "",
            "1. 样例科技对软件所提供的所有信息数据以及观点、投资建议、投资分析等资料保证优质性，但仅供参考，您据此操作而造成必然或偶然的损失，样例科技及样例科技的信息服务提供商将不承担责任。",
            "",
            "2．样例科技确保软件的帮助信息的准确性，但仅供您操作参考，据此操作而引起的纷争，样例科技和样例科技的信息服务提供商将不承担责任。",
            "",
            "3. 样例科技尽力保证下载软件提供的信息与数据等资料的及时性、条理性、准确性、充分性以及完整性，样例科技和样例科技的信息服务提供商不对上述任何信息和资料可能出现的错误或误导承担任何责任。",
            "",
            "4．样例科技和样例科技的信息服务提供商对网上交易信息在互联网传输过程中可能出现的系统中断、停顿、延迟、数据错误等系统造成的情况不承担责任。",
            "",
            "5．样例科技对客户使用下载软件进行投资等您个人行为而产生的账户盈亏等，由您自己承担，样例科技和样例科技的信息服务提供商将不承担责任。",
            "",
            "6．非因样例科技和/或样例科技的信息服务提供商的原因或者由于不可抗力、不可预见等因素导致您不能正常使用下载软件和/或及时地获得下载软件提供的服务和信息所造成的损失，样例科技和样例科技的信息服务提供商将不承担任何责任。",
            "",
            "7.在未经样例科技书面同意的情况下，不得把样例科技下载软件所提供的任何信息以任何方式有偿或无偿地提供给任何无关的第三方，否则样例科技将追究其法律责任。"
    };

    public static String pendingText = "";
    public static String statusText = "";
    public static String messageText = "";

    public static String errorText;
    public static String lastInput = "";
    public static boolean loggedIn = false;
    public static boolean connected = false;
    public static boolean busy = false;

    public static String accountNo = "";
    
    public static byte[] flags = new byte[]{0, 1, 2};

    public static final String[] columnTitles = new String[]{"权限", "渠道", "操作方式", "柜台"};

    public static int mode = 1;

    public static String codeUnauthorized = "401";
    public static String codeForbidden = "405";
    public static String codeTimeout = "407";

    public static final int[] optionIds =
    {
        1,
        2,
        3,
        4,
        5
    };
}
