/*
 * Converts a signature's two integers r and s between DER form, a SEQUENCE of two INTEGERs, and a
 * 64-byte raw form that holds r and then s in 32 bytes each. Instances come from parseDer or
 * fromRaw, and their shared constructor rejects null values, so toDer and toRaw always have both
 * integers to work with.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import app.crypto.oid.ByteUtils;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;

public class EccSignature {
    private BigInteger signatureR;
    private BigInteger signatureS;
    private EccSignature(BigInteger signatureR, BigInteger signatureS) throws Exception {
        if(signatureR == null || signatureS == null)
            throw new Exception("format error");
        this.signatureR = signatureR;
        this.signatureS = signatureS;
    }
    public static EccSignature parseDer(byte[] derSignatureData) throws Exception {
        // The bounds fit values up to 256 bits. Each INTEGER takes a 2-byte header plus at most 33
        // content bytes (32 bytes plus a sign byte), so the maximum is 2 + 2 × 35 = 72. The
        // smallest case, two one-byte INTEGERs, is 2 + 2 × 3 = 8.
        if(derSignatureData == null || derSignatureData.length > 72 || derSignatureData.length < 8)
            throw new Exception("format error");
        ASN1InputStream asn1InputStream = new ASN1InputStream(derSignatureData);
        ASN1Primitive primitive = null;
        try {
            primitive = asn1InputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("format error");
        }
        // Input that is not a SEQUENCE fails this cast with ClassCastException. A sequence with
        // fewer than two elements makes nextElement throw, and any elements after the second are
        // ignored.
        ASN1Sequence sequence = (ASN1Sequence)primitive;
        if (sequence != null) {
            Enumeration objects = sequence.getObjects();
            BigInteger mR, mS;
            Object dataTemp = objects.nextElement();
            if(!(dataTemp instanceof ASN1Integer))
                throw new Exception("mR error");

            mR = ((ASN1Integer)dataTemp).getValue();
            dataTemp = objects.nextElement();
            if(!(dataTemp instanceof ASN1Integer))
                throw new Exception("mS error");
            mS = ((ASN1Integer)dataTemp).getValue();
            return new EccSignature(mR, mS);
        }
        // Reached only when the stream yields no object.
        return null;
    }
    public static EccSignature fromRaw(byte[] rawSignature) throws Exception {
        if(rawSignature == null || rawSignature.length != 64)
            throw new Exception("format error");
        byte[] r = new byte[32];
        byte[] s = new byte[32];

        System.arraycopy(rawSignature, 0, r, 0, 32);
        System.arraycopy(rawSignature, 32, s, 0, 32);

        BigInteger mR = ByteUtils.toBigInteger(r);
        BigInteger mS = ByteUtils.toBigInteger(s);
        return new EccSignature(mR, mS);
    }
    public byte[] toDer()
    {
        // DER INTEGER encoding prepends a zero byte when the top bit is set, so a 32-byte r whose
        // first byte is 0x80 encodes in 33 content bytes.
        ASN1Integer signR = new ASN1Integer(signatureR);
        ASN1Integer signS = new ASN1Integer(signatureS);
        ASN1EncodableVector encodableVector = new ASN1EncodableVector();
        encodableVector.add(signR);
        encodableVector.add(signS);
        DERSequence sequence = new DERSequence(encodableVector);
        byte[] dbString;
        try {
            dbString = sequence.getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            // Callers receive null rather than an exception when encoding fails.
            dbString = null;
        }
        return dbString;
    }

    public byte[] toRaw()
    {
        // r fills bytes 0–31 and s fills bytes 32–63, the same layout that fromRaw reads.
        byte[] mR = ByteUtils.toFixed32Bytes(signatureR);
        byte[] mS = ByteUtils.toFixed32Bytes(signatureS);
        byte[] result = new byte[64];
        System.arraycopy(mR, 0, result, 0, 32);
        System.arraycopy(mS, 0, result, 32, 32);
        return result;
    }
}
