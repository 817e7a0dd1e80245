// Stand-in for the alarm centre's RTSP server: npm's rtsp-streaming-server, publishing on the
// port given (consumers on the next port), requiring the user and password given.
// It prints each authentication and each publish.
// Usage: node stubs/rtsp-server.js PORT USER PASSWORD
const RtspServer = require('rtsp-streaming-server').default;

const [port, user, password] = process.argv.slice(2);

const server = new RtspServer({
    serverPort: Number(port),
    clientPort: Number(port) + 1,
    rtpPortStart: 10000,
    rtpPortCount: 100,
    publishServerHooks: {
        authentication: async (name, pass) => {
            const accepted = name === user && pass === password;
            console.log(`authentication ${name}: ${accepted ? 'accepted' : 'refused'}`);
            return accepted;
        },
        checkMount: async (req) => {
            console.log(`publish ${new URL(req.uri).pathname}`);
            return true;
        }
    }
});

server.start().then(() => console.log(`listening on ${port}`));
