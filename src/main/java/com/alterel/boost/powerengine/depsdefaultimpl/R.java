package com.alterel.boost.powerengine.depsdefaultimpl;

public final class R {
    public static final class string {
        public static final int app_name = 2131165584;
    }
}
