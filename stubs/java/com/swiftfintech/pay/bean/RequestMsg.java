// Stand-in for the SwiftPass pay SDK (com.swiftfintech.pay): the fields of a pay request.
package com.swiftfintech.pay.bean;

public class RequestMsg {
    public String tokenId;
    public String tradeType;
    public String appId;
    public String miniProgramId;
    public int miniProgramType;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }
}
