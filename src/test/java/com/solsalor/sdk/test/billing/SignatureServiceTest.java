/*
 * Checks that SignatureService signs text with SHA1withRSA using a Base64 PKCS#8 private key and
 * returns the signature as Base64, that an unusable key gives an empty string, and that null text
 * gives null.
 */
package com.solsalor.sdk.test.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SignatureServiceTest {
    @Test
    public void signsWithSha1RsaAndGivesEmptyOnBadKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // getEncoded on an RSA private key gives PKCS#8 bytes, Base64-encoded here without line
        // breaks.
        String privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);

        String signed = new SignatureService(privateKey).sign("{\"orderId\":\"1\"}");
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update("{\"orderId\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        // The signature verifies against the public key over the UTF-8 bytes of the same text.
        assertTrue(verifier.verify(Base64.decode(signed, Base64.NO_WRAP)));

        // A key string that is not a usable private key gives an empty signature instead of an
        // exception.
        assertEquals("", new SignatureService("AAAA").sign("data"));
        assertNull(new SignatureService(privateKey).sign(null));
    }
}
