package app.crypto.sm2;

import a.c.a.a1;
import a.c.a.j0;
import a.c.a.l;
import a.c.a.r0;
import a.c.a.u0;

import java.io.IOException;
import java.math.BigInteger;

import static app.crypto.util.BigIntegerUtil.toBigInteger;

public class Sm2SignatureStructure extends a.c.a.c {

    public BigInteger rComponent;
    public BigInteger sComponent;

    public Sm2SignatureStructure(BigInteger rComponent, BigInteger sComponent) {
        this.rComponent = rComponent;
        this.sComponent = sComponent;
    }

    public static Sm2SignatureStructure fromSequence(l sequence) {
        r0 r = r0.a(sequence.a(0));
        r0 s = r0.a(sequence.a(1));

        return Sm2SignatureStructure.of(r.h(), s.h());
    }

    public static Sm2SignatureStructure of(BigInteger rComponent, BigInteger sComponent) {
        return new Sm2SignatureStructure(rComponent, sComponent);
    }

    public static Sm2SignatureStructure fromDer(byte[] der) throws IOException {
        a.c.a.e in = new a.c.a.e(der);
        l s = (l) in.o();
        return fromSequence(s);
    }

    public static Sm2SignatureStructure fromRaw(byte[] raw) {

        byte[] rBytes = new byte[32];
        byte[] sBytes = new byte[32];
        System.arraycopy(raw, 0, rBytes, 0, 32);
        System.arraycopy(raw, 32, sBytes, 0, 32);

        return Sm2SignatureStructure.of(toBigInteger(rBytes), toBigInteger(sBytes));
    }

    @Override
    public u0 f() {
        j0 fields = new a.c.a.d();

        fields.a(new r0(rComponent));
        fields.a(new r0(sComponent));

        return new a1(fields);
    }
}
