/*
 * Signs and verifies flat key-value JSON messages with SHA256withRSA. Both sides build the same
 * canonical string: a key-sorted string map with blank keys and values dropped, joined as k=v
 * pairs with &. sign adds a random nonceStr before signing. verify removes the sign entry before
 * rebuilding the string.
 */
package eleme.openapi.h5.sdk.pay.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class PaySignUtil {


    /**
     * Example: an object {"b":"2","a":"1"} gives the TreeMap order a, b, nonceStr, so the signed
     * text is "a=1&b=2&nonceStr=<32 letters>". The returned JSON holds those entries plus sign.
     */
    public static String sign(Object obj, String privateKey){
        Map<String, String> contentMap;
        if (obj == null) {
            contentMap = new TreeMap<>();
        }else{
            contentMap = JSONObject.parseObject(JSON.toJSONString(obj), new TypeReference<TreeMap<String, String>>() {
            });
        }
        // A fresh 32-letter nonce makes each reply's signature differ, even for identical content.
        String nonceStr = RandomStringUtils.randomAlphabetic(32);
        contentMap.put("nonceStr", nonceStr);
        // filterEntries returns a live view. The later put of sign writes through to the TreeMap,
        // and the put is accepted because both the key and the Base64 value are non-blank.
        contentMap = Maps.filterEntries(contentMap, entry -> StringUtils.isNotBlank(entry.getKey()) && StringUtils.isNotBlank(entry.getValue()));
        String signContent = Joiner.on("&").withKeyValueSeparator("=").join(contentMap);
        String sign = signWithContent(signContent, privateKey);
        contentMap.put("sign", sign);
        return JSON.toJSONString(contentMap);
    }

    /**
     * privateKey must be Base64 of a PKCS#8 DER RSA key. Any decoding or crypto failure is
     * rethrown unchecked.
     */
    private static String signWithContent(String content, String privateKey){
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);

            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(priKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new RuntimeException("RSA2加签失败："+e.getMessage(), e);
        }
    }

    public static boolean verify(String content, String publicKey) {
        // Parsing into a TreeMap restores the same ascending key order the signer used, whatever
        // order the JSON fields arrive in.
        Map<String, String> contentMap = JSONObject.parseObject(content, new TypeReference<TreeMap<String, String>>(){});
        String sign = contentMap.get("sign");
        // A missing or blank sign returns false without touching the public key.
        if (StringUtils.isBlank(sign)){
            return false;
        }
        // Blank values are dropped exactly as in sign, so an empty field sent by the peer does not
        // change the signed text. sign itself is excluded because it was added after signing.
        contentMap = Maps.filterEntries(contentMap, entry -> StringUtils.isNotBlank(entry.getKey())
                && StringUtils.isNotBlank(entry.getValue())
                && !StringUtils.equals("sign", entry.getKey()));
        String signContent = Joiner.on("&").withKeyValueSeparator("=").join(contentMap);
        return verifyWithContent(signContent, sign, publicKey);
    }

    private static boolean verifyWithContent(String content, String sign, String publicKey){
        try {
            // publicKey must be Base64 of an X.509 SubjectPublicKeyInfo RSA key.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(keySpec);

            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));

            // A well-formed but mismatching signature returns false. A key or encoding problem is
            // thrown as RuntimeException.
            return signature.verify(Base64.getDecoder().decode(sign));

        } catch (Exception e) {
            throw new RuntimeException("RSA2验签失败："+e.getMessage(), e);
        }
    }

}
