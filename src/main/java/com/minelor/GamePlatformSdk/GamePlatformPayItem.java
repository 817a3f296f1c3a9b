package com.minelor.GamePlatformSdk;

/**
 * A product the game sells: its id and pay type (0 is consumable).
 */
public class GamePlatformPayItem {
	private String _productId;
	public String GetProductId() { return _productId; }
	public void SetProductId(String value) { _productId = value;}

	private int _productPayType;
	public int GetProductPayType() { return _productPayType; }
	public void SetProductPayType(int value) { _productPayType = value;}
}
