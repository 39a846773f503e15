package E1

typealias a_2 = safety.CrashGuard
