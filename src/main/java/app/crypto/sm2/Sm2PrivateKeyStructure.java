package app.crypto.sm2;

import a.c.a.a1;
import a.c.a.g0;
import a.c.a.g1;
import a.c.a.h;
import a.c.a.i0;
import a.c.a.j0;
import a.c.a.l;
import a.c.a.q;
import a.c.a.r0;
import a.c.a.u0;
import a.c.a.w0;

import java.math.BigInteger;
import java.util.Enumeration;

public class Sm2PrivateKeyStructure extends a.c.a.c {
    private l sequence;

    private boolean useOctetString = false;

    public Sm2PrivateKeyStructure(l sequence) {
        this.sequence = sequence;
    }

    public Sm2PrivateKeyStructure(BigInteger privateExponent, g0 parameters, a.c.a.c publicKey) {

        j0 fields = new a.c.a.d();

        fields.a(new r0(1));

        byte[] bb = null;
        a.c.a.g privateValue = null;
        if (useOctetString) {
            bb = a.c.e.b_2.a(privateExponent);
            privateValue = new w0(bb);
        } else {
            privateValue = new r0(privateExponent);
        }
        fields.a(privateValue);

        if (publicKey != null) {
            fields.a(new g1(true, 0, publicKey));
        }

        if (parameters != null) {
            fields.a(new g1(true, 1, parameters));
        }

        this.sequence = new a1(fields);
    }

    @Override
    public u0 f() {
        return this.sequence;
    }

    public BigInteger getPrivateNumber() {
        if (useOctetString) {
            h s = (h) sequence.a(1);
            return new BigInteger(1, s.g());
        } else {
            r0 s = (r0) sequence.a(1);
            return s.h();
        }
    }

    private a.c.a.g getTaggedObject(int tag) {

        Enumeration things = this.sequence.g();
        while (things.hasMoreElements()) {
            i0 o = (i0) things.nextElement();
            if (o instanceof q) {
                q t = (q) o;
                if (t.h() == tag) {
                    return (a.c.a.g) t.g().a();
                }
            }
        }

        return null;
    }

    public g0 getParameters() {
        a.c.a.g r = getTaggedObject(1);
        return (g0) r;
    }


}
