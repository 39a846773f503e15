package android.support.v4.media.session

typealias a_2 = instrument.ReportData
