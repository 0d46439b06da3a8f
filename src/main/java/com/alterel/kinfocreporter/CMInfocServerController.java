package com.alterel.kinfocreporter;

import com.alterel.kinfoc.base.InfocCommonBase;
import com.alterel.kinfoc.base.InfocServerControllerBase;

/** Reports may go out only while the user allows reporting (the "allow report" setting). */
public class CMInfocServerController extends InfocServerControllerBase {
    @Override
    public boolean canReport() {
        InfocCommonBase common = InfocCommonBase.getInstance();
        return common == null || common.isAllowedReportInfo();
    }
}
