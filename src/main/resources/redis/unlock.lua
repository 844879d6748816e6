-- KEYS[1]: lock key, ARGV[1]: token; only the holder releases, and one waiter is woken
if redis.call('GET', KEYS[1]) == ARGV[1] then
    redis.call('DEL', KEYS[1])
    redis.call('RPUSH', KEYS[1] .. '-list', '1')
    return 1
end
return 0
