package storage

typealias ReportWriter = b3.d_2
