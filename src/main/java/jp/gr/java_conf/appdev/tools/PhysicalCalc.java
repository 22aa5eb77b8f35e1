/*
 * Two-dimensional helpers for motion under constant acceleration: v = v0 + a·t and pos = pos0 +
 * v0·t + a·t²/2. Val is a mutable x/y pair whose methods change it in place and return it, so
 * calls can be chained. The static methods return one of two shared static Val objects rather than
 * new ones. add and multiple return mValTmp1, and calcV and calcPos return mValTmp2. A result is
 * therefore overwritten by a later call and must be copied, e.g. with Val.set, before the next
 * one.
 */
package jp.gr.java_conf.appdev.tools;

//--------------------------------------------------------
// 物理演算クラス
//--------------------------------------------------------
public class PhysicalCalc {
    // 重力加速度
    public static final double GRAVITY = 9.8f;
    
    // Tmp用変数
    static private Val mValTmp1 = new Val();
    /**
     * calcV and calcPos call multiple, which fills mValTmp1, and add that into mValTmp2, so the
     * two buffers must stay distinct objects.
     */
    static private Val mValTmp2 = new Val();

    static public class Val {
        public double mX = 0;
        public double mY = 0;
        public Val() {
        }
        public Val(double x, double y) {
            mX = x;
            mY = y;
        }
        public Val set(double x, double y) {
            mX = x;
            mY = y;
            return this;
        }
        public Val set(Val v) {
            // A null argument leaves the value unchanged; add below does the same.
            if (v != null) {
                mX = v.mX;
                mY = v.mY;
            }
            return this;
        }
        public Val add(Val v) {
            if (v != null) {
                mX += v.mX;
                mY += v.mY;
            }
            return this;
        }
        public Val multiple(double a) {
            mX *= a;
            mY *= a;
            return this;
        }
        /**
         * Euclidean length, e.g. (3,4) gives 5.
         */
        public double abs() {
            return Math.sqrt(mX * mX + mY * mY);
        }
    }
    //--------------------------------------------------------
    // 値の加算
    //--------------------------------------------------------
    static public Val add(Val val1, Val val2) {
        Val valRet = null;
        // Returns null if either argument is null, otherwise the shared mValTmp1.
        if (val1 != null &&
            val2 != null)
        {
            mValTmp1.set(val1.mX + val2.mX,
                         val1.mY + val2.mY);
            valRet = mValTmp1;
        }
        return valRet;
    }
    //--------------------------------------------------------
    // 値の乗算
    //--------------------------------------------------------
    static public Val multiple(Val val, double scale) {
        Val valRet = null;
        if (val != null)
        {
            mValTmp1.set(val.mX * scale,
                         val.mY * scale);
            valRet = mValTmp1;
        }
        return valRet;
    }
    
    //--------------------------------------------------------
    // 等加速度運動の速度算出
    //--------------------------------------------------------
    static public Val calcV(Val v0, Val a_const, double t) {
        // A null v0 counts as zero and a null acceleration as none; e.g. v0=(1,0), a=(0,-9.8), t=2
        // gives (1,-19.6).
        Val v = mValTmp2;
        if (v0 != null) {
            v.set(v0);
        } else {
            v.set(0, 0);
        }
        if (a_const != null) {
            v.add(multiple(a_const, t));
        }
        return v;
    }
    //--------------------------------------------------------
    // 等加速度運動の位置算出
    //--------------------------------------------------------
    static public Val calcPos(Val v0, double t, Val a_const, Val pos0) {
        // pos is mValTmp2 and is overwritten before pos0 is added, so pos0 must not be an earlier
        // calcV or calcPos result unless it was copied first.
        Val pos = mValTmp2;
        if (v0 != null) {
            // multiple writes v0·t into mValTmp1, and it is copied into pos before the next
            // multiple call reuses mValTmp1.
            pos.set(multiple(v0, t));
        } else {
            pos.set(0, 0);
        }
        if (a_const != null) {
            // Adds a·t²/2; e.g. v0=(2,0), a=(0,-9.8), t=1 and pos0=(0,10) give
            // (2,0)+(0,-4.9)+(0,10) = (2,5.1).
            pos.add(multiple(a_const, t*t/2f));
        }
        if (pos0 != null) {
            pos.add(pos0);
        }
        return pos;
    }
}
