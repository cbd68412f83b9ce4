package quatetix.saas.mobileshield.sdk.business.utils;

import a.c.a.a1;
import a.c.a.j0;
import a.c.a.l;
import a.c.a.r0;
import a.c.a.u0;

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
        if(derSignatureData == null || derSignatureData.length > 72 || derSignatureData.length < 70)
            throw new Exception("format error");
        a.c.a.e asn1InputStream = new a.c.a.e(derSignatureData);
        u0 u0data = null;
        try {
            u0data = asn1InputStream.o();
        } catch (IOException e) {
            e.printStackTrace();
        }
        l sequence = (l)u0data;
        if (sequence != null) {
            Enumeration objects = sequence.g();
            BigInteger mR, mS;
            Object dataTemp = objects.nextElement();
            if(!(dataTemp instanceof r0))
                throw new Exception("mR error");

            mR = ((r0)dataTemp).h();
            dataTemp = objects.nextElement();
            if(!(dataTemp instanceof r0))
                throw new Exception("mS error");
            mS = ((r0)dataTemp).h();
            return new EccSignature(mR, mS);
        }
        return null;
    }
    public static EccSignature fromRaw(byte[] rawSignature) throws Exception {
        if(rawSignature == null || rawSignature.length != 64)
            throw new Exception("format error");
        byte[] r = new byte[32];
        byte[] s = new byte[32];

        System.arraycopy(rawSignature, 0, r, 0, 32);
        System.arraycopy(rawSignature, 32, s, 0, 32);

        BigInteger mR = a.d.a.c.e.a(r);
        BigInteger mS = a.d.a.c.e.a(s);
        return new EccSignature(mR, mS);
    }
    public byte[] toDer()
    {
        r0 signR = new r0(signatureR);
        r0 signS = new r0(signatureS);
        j0 encodableVector = new a.c.a.d();
        encodableVector.a(signR);
        encodableVector.a(signS);
        a1 sequence = new a1(encodableVector);
        byte[] dbString = sequence.d();
        return dbString;
    }

    public byte[] toRaw()
    {
        byte[] mR = a.d.a.c.e.a(signatureR);
        byte[] mS = a.d.a.c.e.a(signatureS);
        byte[] result = new byte[64];
        System.arraycopy(mR, 0, result, 0, 32);
        System.arraycopy(mS, 0, result, 32, 32);
        return result;
    }
}
