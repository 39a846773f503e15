package V3

typealias r_2 = channel.ChannelReply
