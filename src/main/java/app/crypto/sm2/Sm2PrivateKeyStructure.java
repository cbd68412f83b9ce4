/*
 * Wraps an ASN.1 SEQUENCE for an SM2 private key, either taken as parsed or assembled from a
 * private value, optional parameters and an optional public key bit string. Reads find the private
 * value at the fixed index 1 and the optional fields by scanning for their tags, and
 * useOctetString must agree between building and reading.
 */
package app.crypto.sm2;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.util.Enumeration;

public class Sm2PrivateKeyStructure extends ASN1Object {
    private ASN1Sequence sequence;

    /**
     * Initialized false before any constructor body runs, so the constructor below and
     * getPrivateNumber both use INTEGER form unless this changes.
     */
    private boolean useOctetString = false;

    public Sm2PrivateKeyStructure(ASN1Sequence sequence) {
        this.sequence = sequence;
    }

    public Sm2PrivateKeyStructure(BigInteger privateExponent, ASN1BitString publicKey, ASN1Object parameters) {

        ASN1EncodableVector fields = new ASN1EncodableVector();

        // Version 1 always comes first, which is why the private value sits at index 1.
        fields.add(new ASN1Integer(1));

        ASN1Encodable privateValue = null;
        if (useOctetString) {
            privateValue = new DEROctetString(BigIntegers.asUnsignedByteArray(privateExponent));
        } else {
            privateValue = new ASN1Integer(privateExponent);
        }
        fields.add(privateValue);

        if (parameters != null) {
            // Explicit tags [0] and [1] mark the optional fields; getTaggedObject finds them by
            // tag number rather than position, so either may be absent.
            fields.add(new DERTaggedObject(true, 0, parameters));
        }

        if (publicKey != null) {
            fields.add(new DERTaggedObject(true, 1, publicKey));
        }

        this.sequence = new DERSequence(fields);
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return this.sequence;
    }

    /**
     * Element 1 must have the type matching useOctetString, or the cast throws ClassCastException;
     * in octet form the bytes are read as unsigned, so a single byte 0xFF gives 255, not -1.
     */
    public BigInteger getPrivateNumber() {
        if (useOctetString) {
            ASN1OctetString value = (ASN1OctetString) sequence.getObjectAt(1);
            return new BigInteger(1, value.getOctets());
        } else {
            ASN1Integer value = (ASN1Integer) sequence.getObjectAt(1);
            return value.getValue();
        }
    }

    /**
     * Returns the explicit content of the first tagged element whose tag number equals tag, or
     * null when none matches.
     */
    private ASN1Encodable getTaggedObject(int tag) {

        Enumeration objects = this.sequence.getObjects();
        while (objects.hasMoreElements()) {
            ASN1Encodable object = (ASN1Encodable) objects.nextElement();
            if (object instanceof ASN1TaggedObject) {
                ASN1TaggedObject tagged = (ASN1TaggedObject) object;
                if (tagged.getTagNo() == tag) {
                    return tagged.getExplicitBaseObject().toASN1Primitive();
                }
            }
        }

        return null;
    }

    /**
     * Throws ClassCastException if the [1] element holds something other than a bit string.
     */
    public ASN1BitString getPublicKey() {
        return (ASN1BitString) getTaggedObject(1);
    }


}
