package w2

typealias A0_2 = util.DirectExecutors
typealias r5 = util.ChannelErrors
