/*
 * Produces a Base64 SHA1withRSA signature for a string, using an RSA private key given as Base64
 * text of a PKCS#8 encoding. The public sign decodes the key on each call and delegates to the
 * byte-level overload. If the key cannot be decoded, it returns null. If signing itself fails, it
 * yields an empty string.
 */
package com.solsalor.sdk.test.billing;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignatureService
{

	/**
	 * The key is kept as text and decoded again on every call.
	 */
	private String privateKey;

	public SignatureService( String privateKey )
	{
		this.privateKey = privateKey;
	}

	private byte[] sign( byte[] data, String encoding )
	{
		try
		{
			byte[] privKeyBytes = encoding != null ? Base64.decode( privateKey.getBytes( encoding ), Base64.DEFAULT ) : Base64.decode( privateKey, Base64.DEFAULT );
			return sign( privKeyBytes, data );
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	public String sign( String data )
	{
		try
		{
			// The String second argument picks the overload that decodes the key.
			byte[] signatureBytes = sign( data.getBytes( "UTF-8" ), "UTF-8" );
			return new String( Base64.encode( signatureBytes, Base64.NO_WRAP ), "UTF-8" );
		}
		catch ( Exception e )
		{
			Log.d( "SignatureService", "Unable to sign data: " + data + "\n" + e.getMessage() );
		}
		return null;
	}

	private byte[] sign( byte[] privKeyBytes, byte[] data )
	{
		// Returned when key parsing or signing throws, so the caller encodes an empty signature
		// instead of failing.
		byte[] res = {};
		try
		{
			KeyFactory keyFactory = KeyFactory.getInstance( "RSA" );
			PrivateKey privateKey = keyFactory.generatePrivate( new PKCS8EncodedKeySpec( privKeyBytes ) );
			Signature sig = Signature.getInstance( "SHA1WithRSA" );
			sig.initSign( privateKey );
			sig.update( data );
			return sig.sign();
		}
		catch ( Exception e )
		{
			Log.d( "FlexionDefSig", "Signing purchase failed." );
		}
		return res;
	}

}
