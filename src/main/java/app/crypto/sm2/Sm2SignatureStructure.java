/*
 * Carries the r and s values of an SM2 signature and converts them between a DER SEQUENCE of two
 * INTEGERs and a 64-byte raw form. Every factory goes through of, and toASN1Primitive builds a new
 * sequence from the current fields on each call, so changes to the public fields show up in later
 * encodings.
 */
package app.crypto.sm2;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;
import java.math.BigInteger;

import static app.crypto.oid.ByteUtils.toBigInteger;

public class Sm2SignatureStructure extends ASN1Object {

    public BigInteger rComponent;
    public BigInteger sComponent;

    public Sm2SignatureStructure(BigInteger rComponent, BigInteger sComponent) {
        this.rComponent = rComponent;
        this.sComponent = sComponent;
    }

    /**
     * Only elements 0 and 1 are read; extra elements are ignored, and a sequence with fewer than
     * two throws.
     */
    public static Sm2SignatureStructure fromSequence(ASN1Sequence sequence) {
        ASN1Integer r = ASN1Integer.getInstance(sequence.getObjectAt(0));
        ASN1Integer s = ASN1Integer.getInstance(sequence.getObjectAt(1));

        return Sm2SignatureStructure.of(r.getValue(), s.getValue());
    }

    public static Sm2SignatureStructure of(BigInteger rComponent, BigInteger sComponent) {
        return new Sm2SignatureStructure(rComponent, sComponent);
    }

    public static Sm2SignatureStructure fromDer(byte[] der) throws IOException {
        ASN1InputStream in = new ASN1InputStream(der);
        // DER whose first object is not a SEQUENCE fails this cast with ClassCastException.
        ASN1Sequence sequence = (ASN1Sequence) in.readObject();
        return fromSequence(sequence);
    }

    public static Sm2SignatureStructure fromRaw(byte[] raw) {

        // raw must hold at least 64 bytes: bytes 0 to 31 become r and 32 to 63 become s; shorter
        // input makes arraycopy throw, and bytes past 64 are ignored.
        byte[] rBytes = new byte[32];
        byte[] sBytes = new byte[32];
        System.arraycopy(raw, 0, rBytes, 0, 32);
        System.arraycopy(raw, 32, sBytes, 0, 32);

        return Sm2SignatureStructure.of(toBigInteger(rBytes), toBigInteger(sBytes));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector fields = new ASN1EncodableVector();

        fields.add(new ASN1Integer(rComponent));
        fields.add(new ASN1Integer(sComponent));

        return new DERSequence(fields);
    }

    public byte[] toDer() {
        try {
            return getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            return null;
        }
    }
}
