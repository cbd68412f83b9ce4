/*
 * Holds object identifier constants as interface fields, which are set in declaration order when
 * the interface is first initialized. Three of the fields get their values from static methods.
 * Each of these methods builds several identifiers, keeps only the one it returns, and discards
 * the rest. Each constructor call parses its dotted string, so a malformed string would make the
 * interface fail to initialize.
 */
package app.crypto.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface GmOids {
    public static final ASN1ObjectIdentifier sm2Oid = new ASN1ObjectIdentifier("1.2.156.10197.1.301");
    public static final ASN1ObjectIdentifier sm2SubOid1 = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");
    public static final ASN1ObjectIdentifier sm2SubOid2 = new ASN1ObjectIdentifier("1.2.156.10197.1.301.2");
    public static final ASN1ObjectIdentifier sm2SubOid3 = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");

    public static final ASN1ObjectIdentifier sm3WithSm2Oid = new ASN1ObjectIdentifier("1.2.156.10197.1.501");

    public static final ASN1ObjectIdentifier sm3Oid = initSm3Oid();

    /**
     * Only the returned identifier is stored in sm3Oid. The other instances are built and dropped,
     * so running their constructors is their only effect.
     */
    public static ASN1ObjectIdentifier initSm3Oid(){
        new ASN1ObjectIdentifier("1.2.156.10197.1.502");
        new ASN1ObjectIdentifier("1.2.156.10197.1.503");
        new ASN1ObjectIdentifier("1.2.156.10197.1.504");
        new ASN1ObjectIdentifier("1.2.156.10197.1.505");
        new ASN1ObjectIdentifier("1.2.156.10197.1.506");
        new ASN1ObjectIdentifier("1.2.156.10197.1.102");
        new ASN1ObjectIdentifier("1.2.156.10197.1.104");
        new ASN1ObjectIdentifier("1.2.156.10197.1.101");
        new ASN1ObjectIdentifier("1.2.156.10197.1.105");
        new ASN1ObjectIdentifier("1.2.156.10197.1.106");
        new ASN1ObjectIdentifier("1.2.156.10197.1.103");
        
        return new ASN1ObjectIdentifier("1.2.156.10197.1.401");
    }

    public static final ASN1ObjectIdentifier sm3Variant1Oid = new ASN1ObjectIdentifier("1.2.156.10197.1.401.1");
    public static final ASN1ObjectIdentifier sm3Variant2Oid = new ASN1ObjectIdentifier("1.2.156.10197.1.401.2");

    /**
     * Its string matches the second identifier that initGmPkiOid builds, but that method makes a
     * separate instance and does not keep it.
     */
    public static final ASN1ObjectIdentifier gmDataOid = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");

    public static final ASN1ObjectIdentifier gmPkiOid = initGmPkiOid();
    /**
     * The returned identifier becomes gmPkiOid, and the two identifiers built before it are
     * discarded.
     */
    public static ASN1ObjectIdentifier initGmPkiOid(){
        new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2");
        
        new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
        
        return new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");
    }

    /**
     * Always true, because initOids has no path that returns false. Since this field is not a
     * compile-time constant, reading it makes the interface initialize, which runs every
     * initializer method.
     */
    public static final boolean initialized = initOids();

    static boolean initOids(){
        new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3");
        new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.4");
        new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.5");
        new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.6");
        new ASN1ObjectIdentifier("1.2.840.10045.2.1");//id-ecPublicKey
        return true;
    }

}
