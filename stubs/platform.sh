#!/usr/bin/env bash
# Stand-in of the payment platform, which can't be had here: it signs the given key=value pairs as
# PaySignUtil does, with the demo platform key platform-private.pem beside it, calls the provider's
# endpoint at $PAY_URL (default http://localhost:8080) and prints the reply.
# Usage: stubs/platform.sh ENDPOINT key=value...
set -eu
endpoint=$1
shift
pairs=("nonceStr=$(LC_ALL=C tr -dc A-Za-z </dev/urandom | head -c 32)")
for pair in "$@"; do
    [[ ${pair#*=} =~ [^[:space:]] ]] && pairs+=("$pair")
done
content=$(printf '%s\n' "${pairs[@]}" | LC_ALL=C sort -t= -k1,1 | paste -sd '&')
sign=$(printf '%s' "$content" | openssl dgst -sha256 -sign "$(dirname "$0")/platform-private.pem" | base64 -w0)
pairs+=("sign=$sign")
url=${PAY_URL:-http://localhost:8080}/$endpoint
params=()
json=
for pair in "${pairs[@]}"; do
    params+=(--data-urlencode "$pair")
    value=${pair#*=}
    value=${value//\\/\\\\}
    json+=",\"${pair%%=*}\":\"${value//\"/\\\"}\""
done
if [[ $endpoint == pay ]]; then
    curl -sS -G "$url" "${params[@]}"
else
    curl -sS -H 'Content-Type: application/json' -d "{${json#,}}" "$url"
fi
echo
