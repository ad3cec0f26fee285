/*
 * Fixes the integer code each platform carries, 1 to 4 in declaration order, read through value()
 * rather than the zero-based ordinal().
 */
package com.zalvidor.shentu.constants;

// 支付平台
public enum PayPlatformType {
	WECHAT(1), ALIPAY(2), WECHAT_MINI(3), WECHAT_NOW_PAY_WAP(4);

	private final int value;

	PayPlatformType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
