package app.update;

import android.util.Base64;

import f2.FunctionReference;
import f2.Intrinsics;

import e2.Function1;

import o2.ThrowableHandler;

import R1.Unit;

public final class Base64DecodeFunction extends FunctionReference implements Function1 {
    public final int variant;

    public Base64DecodeFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant) {
        super(arity, receiver, owner, name, signature, flags);
        this.variant = variant;
    }

    @Override // e2.Function1
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                String str = (String) obj;
                Intrinsics.e(str, "p0");
                // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException.
                return Base64.decode(str, 0);
            case 1:
                String str2 = (String) obj;
                Intrinsics.e(str2, "p0");
                return Base64.decode(str2, 0);
            default:
                ((ThrowableHandler) this.m).l((Throwable) obj);
                return Unit.a;
        }
    }
}
