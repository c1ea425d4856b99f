# Stand-in for Aliyun's SMS server: answers SendSms and prints each message. Run: python3 <this file> <port>
import json, re, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl, urlsplit


def answer(p):
    if not re.fullmatch(r"1\d{10}", p.get("PhoneNumbers", "")):
        return "isv.MOBILE_NUMBER_ILLEGAL", "非法手机号"
    try:
        assert isinstance(json.loads(p["TemplateParam"]), dict)
    except Exception:
        return "isv.INVALID_JSON_PARAM", "TemplateParam is no JSON object"
    print("SMS region=%(RegionId)s key=%(AccessKeyId)s phone=%(PhoneNumbers)s sign=%(SignName)s "
          "template=%(TemplateCode)s params=%(TemplateParam)s" % p, flush=True)
    return "OK", "OK"


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        code, message = answer(dict(parse_qsl(urlsplit(self.path).query)))
        body = json.dumps({"Code": code, "Message": message}, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


server = HTTPServer(("localhost", int(sys.argv[1])), Handler)
print("listening", flush=True)
server.serve_forever()
